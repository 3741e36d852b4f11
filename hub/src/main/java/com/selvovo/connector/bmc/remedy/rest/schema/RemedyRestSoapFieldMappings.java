/*
 * Chooses the field-ID-to-name table for a form name by dispatching to the work order, change,
 * incident or problem mapping classes. Unknown names fall back to an empty map.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class RemedyRestSoapFieldMappings {

	/**
	 * Return mapping of ID -> FieldName for forms.
	 */
	public static Map<String, String> getSoapFieldMappingsForForm(String formName) {
		// Form names must match exactly, including case. In each family, the interface name and
		// the base form name both select the full table, and the name ending in _Create selects
		// the creation table. A null formName throws NullPointerException at this first equals
		// call.
		if (formName.equals("WOI:WorkOrderInterface") || formName.equals("WOI:WorkOrder")) {
			return RemedyRestWorkOrderFieldMappings.getMap();
		} else if (formName.equals("WOI:WorkOrderInterface_Create")) {
			return RemedyRestWorkOrderFieldMappings.getMapForCreation();
		} else if (formName.equals("CHG:ChangeInterface") || formName.equals("CHG:Infrastructure Change")) {
			return RemedyRestChangeFieldMappings.getMap();
		} else if (formName.equals("CHG:ChangeInterface_Create")) {
			return RemedyRestChangeFieldMappings.getMapForCreation();
		} else if (formName.equals("HPD:IncidentInterface") || formName.equals("HPD:Help Desk")) {
			return RemedyRestIncidentFieldMappings.getMap();
		} else if (formName.equals("HPD:IncidentInterface_Create")) {
			return RemedyRestIncidentFieldMappings.getMapForCreation();
		} else if (formName.equals("PBM:ProblemInterface") || formName.equals("PBM:Problem Investigation")) {
			return RemedyRestProblemFieldMappings.getMap();
		} else if (formName.equals("PBM:ProblemInterface_Create")) {
			return RemedyRestProblemFieldMappings.getMapForCreation();
		} else {
			// Any other name gets an empty Guava ImmutableMap, whose put throws
			// UnsupportedOperationException, unlike the HashMaps returned above.
			return ImmutableMap.of();
		}
	}

}
