/*
 * Packs a chapter type's default height and width into a string property map under two fixed keys.
 */
package com.selvovo.connector.irise.schema;

import java.util.HashMap;
import java.util.Map;

public class IRiseChapterTypePropertiesCreator {
	public static final String DEFAULT_HEIGHT = "default-height";
	public static final String DEFAULT_WIDTH = "default-width";

	/**
	 * Each value is stored as a decimal string, so (375, 375) gives "375" for both keys; a null
	 * argument throws NullPointerException from toString.
	 */
	static Map<String, String> createProperties(Long heigth, Long width) {
		Map<String, String> properties = new HashMap<>();
		properties.put(IRiseChapterTypePropertiesCreator.DEFAULT_HEIGHT, heigth.toString());
		properties.put(IRiseChapterTypePropertiesCreator.DEFAULT_WIDTH, width.toString());
		return properties;
	}

	private IRiseChapterTypePropertiesCreator() {
	}
}
