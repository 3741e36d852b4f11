/*
 * Attachment record that reads its url from the nested "attributes" entry to build the address of
 * its Body content.
 */
package com.selvovo.connector.salesforce.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class SalesforceAttachmentObject extends SalesforceAnyAttachmentObject {
	public Map<String, String> getAttributeMap() {
		// Falls back to an empty map when the "attributes" entry is absent.
		return (Map<String, String>) MoreObjects.firstNonNull((Map) getAttributes().get("attributes"), ImmutableMap.of());
	}

	public String getBodyUrl() {
		// With no url in the map, the result is the text "null/Body".
		return getAttributeMap().get("url") + "/Body";
	}
}
