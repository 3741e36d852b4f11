/*
 * Feature flag for test-step creation, read from a JVM system property on every call.
 */
package com.selvovo.connector.tricentis.tosca;

import com.google.common.annotations.VisibleForTesting;

public class ToscaTestStepsSupport {

	@VisibleForTesting
	public static final String SYSTEM_PROPERTY_ENABLE_TEST_STEPS = "com.selvovo.connector.tricentis.tosca.enable.test.steps";

	public static boolean isEnabled() {
		// Boolean.getBoolean is true only when the property equals "true", ignoring case; unset or
		// any other value gives false.
		return Boolean.getBoolean(SYSTEM_PROPERTY_ENABLE_TEST_STEPS);
	}
}
