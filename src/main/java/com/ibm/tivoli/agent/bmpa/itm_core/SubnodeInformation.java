/*
 * Mutable holder for a subnode's product code, affinity, unique name and integer id. The
 * constructor sets all four values together, and each one can later be replaced through its own
 * setter.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public class SubnodeInformation {
	public SubnodeInformation(String productCode, String affinity,
			String uniqueName, int idNumber) {
		super();
		this.productCode = productCode;
		this.affinity = affinity;
		this.uniqueName = uniqueName;
		this.idNumber = idNumber;
	}
	
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getAffinity() {
		return affinity;
	}
	public void setAffinity(String affinity) {
		this.affinity = affinity;
	}
	public String getUniqueName() {
		return uniqueName;
	}
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	public int getIdNumber() {
		return idNumber;
	}
	public void setIdNumber(int idNumber) {
		this.idNumber = idNumber;
	}
	/**
	 * No validation is done anywhere in the class, so null strings and any id value are stored
	 * exactly as given.
	 */
	private String productCode;
	private String affinity;
	private String uniqueName;
	private int idNumber;

}
