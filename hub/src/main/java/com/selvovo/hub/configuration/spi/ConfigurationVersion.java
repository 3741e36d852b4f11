package com.selvovo.hub.configuration.spi;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * The versions of the serialized configuration format, oldest first. Version names are numeric strings, so they can
 * be compared as integers.
 */
public enum ConfigurationVersion {
	/**
	 * The constants are declared oldest first. Append new versions at the end and move
	 * VERSION_CURRENT to match.
	 */
	V_1("1"), //
	V_54("54"), //
	V_55("55"), //
	V_56("56"), //
	V_57("57"), //
	V_58("58"), //
	V_59("59"), //
	V_60("60");

	/**
	 * The version written by this release.
	 */
	public static final ConfigurationVersion VERSION_CURRENT = V_60;

	/**
	 * The version of the 21.1 release; older configurations must be upgraded through 21.1 first.
	 */
	public static final ConfigurationVersion VERSION_21_1_CHECKPOINT = V_54;

	/**
	 * This is the name used in the serialized format. fromVersionName must find it again, so names
	 * must stay unique.
	 */
	private final String versionName;

	ConfigurationVersion(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * @throws IllegalArgumentException
	 *             if no version has the given name
	 */
	public static ConfigurationVersion fromVersionName(String versionName) {
		// The match is exact on the string, so names like "060" or " 60" are unknown and throw.
		return Arrays.stream(values()).filter(v -> v.versionName.equals(versionName)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException(
						MessageFormat.format("Unknown configuration version \"{0}\"", versionName)));
	}
}
