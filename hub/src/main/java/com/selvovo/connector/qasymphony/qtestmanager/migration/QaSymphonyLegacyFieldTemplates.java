/*
 * Holds the field template keyed "id" and labelled "ID", which the legacy handle schema uses for
 * its numeric id.
 */
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.selvovo.artifacts.schema.FieldTemplate;

class QaSymphonyLegacyFieldTemplates {

	static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("id", "ID");
	
	private QaSymphonyLegacyFieldTemplates() {
		// hide constructor
	}
}
