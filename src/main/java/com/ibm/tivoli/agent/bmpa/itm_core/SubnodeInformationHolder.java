package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Singleton;

import java.util.ArrayList;

@Singleton
public class SubnodeInformationHolder {
	
	ArrayList<SubnodeInformation> subnodes = new ArrayList<SubnodeInformation>();
	/**
	 * Adds all of the given sub-node records to the list.
	 */
	public void setSubnodeInformations(ArrayList<SubnodeInformation> subnodeList){
		for(SubnodeInformation subnodeInformation: subnodeList){
			subnodes.add(subnodeInformation);
		}
	}
	
	/**
	 * This function will return the sub-node records that match affinity
	 */
	public ArrayList<SubnodeInformation> getSubnodeInformations(String affinity){
		ArrayList<SubnodeInformation> nodes = new ArrayList<SubnodeInformation>();
		for(SubnodeInformation subnode:subnodes){
			if(affinity.equals(subnode.getAffinity())){
				nodes.add(subnode);
			}
		}
		return nodes;
	}
	
	/**
	 * This function will return a list of sub-node names that match affinity
	 */
	public ArrayList<String> getSubnodeInformationNames(String affinity){
		ArrayList<String> names = new ArrayList<String>();
		for(SubnodeInformation subnode:subnodes){
			if(affinity.equals(subnode.getAffinity())){
				names.add(subnode.getUniqueName());
			}
		}
		return names;
	}
	
	/**
	 * This function will return a SubnodeInformation Record
	 * @param subnodeAffinity
	 * @param subnodeName
	 * @return the first matching SubnodeInformation Record, or null if none matches
	 */
	public SubnodeInformation getSubnodeInformation(String subnodeAffinity, String subnodeName){
		for(SubnodeInformation subnode:subnodes){
			if(subnodeAffinity.equals(subnode.getAffinity())
			  &&subnodeName.equals(subnode.getUniqueName())){
				return subnode;
			}
		}
		return null;
	}

}
