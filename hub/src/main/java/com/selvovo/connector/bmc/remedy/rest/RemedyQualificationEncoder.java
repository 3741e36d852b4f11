/*
 * Static helpers that escape values and paths for Remedy REST qualification queries.
 */
package com.selvovo.connector.bmc.remedy.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestValueWithLabelConverter;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyQualificationEncoder {

	/**
	 * Ensures proper encoding of plus values in query strings
	 */
	public static String replacePlusWithEncoding(String path) {
		Preconditions.checkNotNull(path, "Must provide a path");
		// Regex replace of each plus sign, e.g. "a+b" becomes "a%20b".
		return path.replaceAll("\\+", "%20");
	}

	public static @Nullable String getEncodedRestOptionValue(@Nullable ValueWithLabel option) {
		String value = RemedyRestValueWithLabelConverter.getRestOptionValue(option);
		return value == null ? null : getEncodedValue(value);
	}

	public static String getEncodedValue(String value) {
		// Each %, [, ] and backslash becomes an underscore and each double quote is doubled, e.g.
		// 50%"x" becomes 50_""x"".
		return value.replaceAll("%", "_").replaceAll("\\[", "_").replaceAll("\\]", "_").replaceAll("\\\\", "_")
				.replaceAll("\"", "\"\"");
	}
}
