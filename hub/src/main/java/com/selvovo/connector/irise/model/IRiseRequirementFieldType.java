/*
 * Lists the requirement field types, each flagged as supported or not; BOOLEAN and CHAPTER are the
 * only ones marked unsupported.
 */
package com.selvovo.connector.irise.model;

public enum IRiseRequirementFieldType {
	ATTACHMENT(true), 
	BOOLEAN(false),
	CHAPTER(false),
	DATE(true), 
	DECIMAL(true), 
	INTEGER(true), 
	LINK(true),
	LONGTEXT(true), 
	REQUIREMENT(true), 
	TEXT(true), 
	USER(true);

	private final boolean isSupported;

	private IRiseRequirementFieldType(boolean isSupported) {
		this.isSupported = isSupported;
	}

	public boolean isSupported() {
		return this.isSupported;
	}

}
