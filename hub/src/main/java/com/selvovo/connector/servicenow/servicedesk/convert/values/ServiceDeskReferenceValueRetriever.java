package com.selvovo.connector.servicenow.servicedesk.convert.values;

import java.util.Map;

class ServiceDeskReferenceValueRetriever {

	/**
	 * Retrieve the value of reference attribute on the serverValue object. The serverValue object can be a Map or a
	 * String.
	 * 
	 * @param serverValue
	 * @return the value of the attribute
	 */
	@SuppressWarnings("unchecked")
	String getReferenceValue(Object serverValue) {
		// handle reference fields, assuming that when we're looking at Reference values, that we want to get the
		// attribute that represents the label, which is always the "value" attribute.
		if (serverValue instanceof Map) {
			// Any non-String "value" entry, including a missing one, falls through to toString()
			// of the whole map.
			Map<String, Object> reference = (Map<String, Object>) serverValue;
			Object oValue = reference.get("value");
			if (oValue instanceof String) {
				return (String) oValue;
			}
		}
		// A null serverValue throws NullPointerException here.
		return serverValue.toString();
	}

}
