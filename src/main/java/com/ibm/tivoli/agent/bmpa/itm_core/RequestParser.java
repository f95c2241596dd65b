/*
 * Static helpers that get the attribute group name from a data gatherer handle and normalise
 * subnode strings.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public class RequestParser {
	public static String getAttributeGroupName(Object handle) {
		if (!(handle instanceof IDataGatherer)) {
			ApplicationLogger.error("Handle was not a DataGatherer.");
			return null;
		}
		return ((IDataGatherer) handle).getName();
	}
	
	public static String getSubnode(String subnode){
		// Null, empty and the literal text "null" all become "", so callers get one form for "no
		// subnode".
		if(subnode == null || subnode.equals("") || subnode.equals("null")){
			return "";
		} else{
			return subnode;
		}
	}
}
