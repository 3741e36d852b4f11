/*
 * Names the numeric data type codes used in attribute XML; there is no constant for codes 6 to 9.
 */
package com.selvovo.connector.ibm.requisitepro.model;

public enum RequisiteProDataType {

	List(0), Text(1), Integer(2), Real(3), Date(4), Time(5), MultiSelect(10);

	private int id;

	private RequisiteProDataType(int id) {
		this.id = id;
	}

	/**
	 * Linear scan over the constants; any code with no match, such as 8, returns Text.
	 */
	public static RequisiteProDataType valueOf(int id) {
		for (RequisiteProDataType dataType : values()) {
			if (dataType.id == id) {
				return dataType;
			}
		}
		return RequisiteProDataType.Text;
	}

}
