/*
 * Child relationship entry of a describe: the child object type, the linking field name, the
 * relationship name and a deprecated-and-hidden flag.
 */
package com.selvovo.connector.salesforce.model;

public class SalesforceSchemaRelationship {
	private String childSObject;
	private boolean deprecatedAndHidden;
	private String field;
	private String relationshipName;

	public String getChildSObject() {
		return childSObject;
	}

	public boolean isDeprecatedAndHidden() {
		return deprecatedAndHidden;
	}

	public String getField() {
		return field;
	}

	public String getRelationshipName() {
		return relationshipName;
	}
}
