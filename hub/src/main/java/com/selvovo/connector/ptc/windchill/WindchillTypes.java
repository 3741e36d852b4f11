/*
 * Maps the Windchill object kinds the connector handles to their type ids. It also builds the
 * "WCTYPE|"-prefixed form used in type attribute ids.
 */
package com.selvovo.connector.ptc.windchill;

import org.eclipse.jdt.annotation.Nullable;

public enum WindchillTypes {
	PART("wt.part.WTPart"), //
	PROBLEM_REPORT("wt.change2.WTChangeIssue"), //
	CHANGE_NOTICE("wt.change2.WTChangeOrder2"), //
	CHANGE_REQUEST("wt.change2.WTChangeRequest2"), //
	CHANGE_TASK("wt.change2.WTChangeActivity2"), //
	REQUIREMENT("com.ptc.windchill.enterprise.requirement.Requirement"), //
	FOLDER("wt.folder.SubFolder"), //
	;

	private final String typeId;

	private WindchillTypes(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getFullyQualifiedTypeId() {
		// For example, CHANGE_TASK gives "WCTYPE|wt.change2.WTChangeActivity2".
		return "WCTYPE|" + typeId;
	}

	public boolean isParentOf(@Nullable String otherTypeId) {
		if (otherTypeId == null) {
			return false;
		}
		// This is a prefix match, so PART is parent of "WCTYPE|wt.part.WTPart" itself and of any
		// longer id that starts with it.
		return otherTypeId.startsWith(getFullyQualifiedTypeId());
	}

}
