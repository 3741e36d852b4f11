/*
 * Holds the namespace URIs referenced by this package's JAXB annotations; each schema namespace is
 * its base namespace with "/schema" appended.
 */
package com.selvovo.connector.ptc.integrity.model;

/**
 * Namespaces used by the Integrity web-service XML bindings.
 * 
 */
class IntegrityNamespaceConstants {

	static final String SEGMENT = "http://webservice.mks.com/10/Segment";
	static final String INTEGRITY = "http://webservice.mks.com/10/2/Integrity";
	static final String GENERIC = "http://webservice.mks.com/2009/Generic";

	static final String GENERIC_SCHEMA = GENERIC + "/schema";
	static final String SEGMENT_SCHEMA = SEGMENT + "/schema";
	static final String INTEGRITY_SCHEMA = INTEGRITY + "/schema";

	/**
	 * The private constructor stops instantiation because the class only holds constants.
	 */
	private IntegrityNamespaceConstants() {

	}

}
