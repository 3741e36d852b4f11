/*
 * Declares the licensed features that gate the gateway collection and the gateway create and
 * modify integration styles. Each feature is built from a fixed id and a display name.
 */
package com.selvovo.hub.gateway;

import com.selvovo.hub.license.LicensedFeature;

public class LinkFeatures {
	private static final String REST_COLLECTION_ID = "com.selvovo.link.restcollection";
	private static final String ARTIFACT_CREATION_ID = "com.selvovo.services.artifact.creation";
	private static final String ARTIFACT_UPDATE_ID = "com.selvovo.services.artifact.update";

	/**
	 * Void is passed as each feature's value type, so these features carry no typed value of their
	 * own.
	 */
	public static final LicensedFeature<Void> REST_COLLECTION_FEATURE = LicensedFeature.create(REST_COLLECTION_ID, "Gateway Collection", Void.class);
	public static final LicensedFeature<Void> ARTIFACT_CREATION_FEATURE = LicensedFeature.create(ARTIFACT_CREATION_ID,
			"Create", Void.class);
	public static final LicensedFeature<Void> ARTIFACT_UPDATE_FEATURE = LicensedFeature.create(ARTIFACT_UPDATE_ID,
			"Modify Existing", Void.class);

	/**
	 * The constructor is private so this holder of constants cannot be instantiated from other
	 * classes.
	 */
	private LinkFeatures() {
	}
}
