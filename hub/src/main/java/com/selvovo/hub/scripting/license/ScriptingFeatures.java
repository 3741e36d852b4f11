/*
 * Holds the license feature constants for scripting, each made by LicensedFeature.create from an
 * id, a display name and Void as its value type. Most ids are ID_PREFIX plus a suffix, so
 * payloadTransformation gives com.selvovo.services.scripting.payloadTransformation, while
 * HTTP_CLIENT_API uses a full id of its own.
 */
package com.selvovo.hub.scripting.license;

import com.selvovo.hub.license.LicensedFeature;

public class ScriptingFeatures {

	/**
	 * This is a compile-time constant, so it already holds its value when the static feature
	 * fields below call withIdPrefix during class initialization.
	 */
	private static final String ID_PREFIX = "com.selvovo.services.scripting.";

	private static String withIdPrefix(String id) {
		return ID_PREFIX + id;
	}

	public static final LicensedFeature<Void> PAYLOAD_TRANSFORMATION_FEATURE = LicensedFeature.create(
			withIdPrefix("payloadTransformation"), "Payload Transformation Extension", Void.class);

	public static final LicensedFeature<Void> PERSON_MAPPING_FEATURE = LicensedFeature.create(
			withIdPrefix("personMapping"), "Person Reconciliation Extension", Void.class);

	public static final LicensedFeature<Void> STATE_TRANSITION_FEATURE = LicensedFeature.create(
			withIdPrefix("stateTransition"), "State Transition Extension", Void.class);

	public static final LicensedFeature<Void> VALUE_TRANSFORMATION_FEATURE = LicensedFeature.create(
			withIdPrefix("valueTransformation"), "Custom Data Transformation Extension", Void.class);

	/**
	 * API for library for HTTP client functions
	 */
	public static final LicensedFeature<Void> HTTP_CLIENT_API = LicensedFeature.create("com.selvovo.services.http.client.api", "Advanced HTTP Extensions",
			Void.class);

	/**
	 * Plain Key-Value Stores
	 */
	public static final LicensedFeature<Void> PLAIN_KEY_VALUE_STORE_FEATURE = LicensedFeature.create(withIdPrefix("keyValueStore.plain"), "Plain Key-Value Stores",
			Void.class);

	/**
	 * The private constructor means the class only serves as a holder of constants.
	 */
	private ScriptingFeatures() {
	}

}
