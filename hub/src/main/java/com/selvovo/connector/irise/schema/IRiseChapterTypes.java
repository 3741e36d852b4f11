/*
 * Lists the chapter types, each wrapping a ValueWithLabel whose properties carry a default height
 * and width. The static getters read those properties back as numbers.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.types.ValueWithLabel;

public enum IRiseChapterTypes {

	/**
	 * createProperties takes height first and width second, so PAGE and TEMPLATE default to height
	 * 1024 and width 1280.
	 */
	PAGE(ValueWithLabel.create("PAGE", "Page", //
			IRiseChapterTypePropertiesCreator.createProperties(1024L, 1280L))), //
	TEMPLATE(ValueWithLabel.create("TEMPLATE", "Template", //
			IRiseChapterTypePropertiesCreator.createProperties(1024L, 1280L))), //
	MASTER(ValueWithLabel.create("MASTER", "Master", //
			IRiseChapterTypePropertiesCreator.createProperties(375L, 375L))), //
	/**
	 * CLOUD defaults to height 600 and width 1000; MASTER is square at 375.
	 */
	CLOUD(ValueWithLabel.create("CLOUD", "Cloud", //
			IRiseChapterTypePropertiesCreator.createProperties(600L, 1000L)));

	private final ValueWithLabel valueWithLabel;

	/**
	 * Reads the stored string and parses it back, so CLOUD gives "600" and then 600L; it
	 * round-trips the toString done in IRiseChapterTypePropertiesCreator.
	 */
	public static Long getDefaultHeight(IRiseChapterTypes chapterType) {
		return Long.valueOf(chapterType.getValueWithLabel().getProperty(IRiseChapterTypePropertiesCreator.DEFAULT_HEIGHT));
	}

	public static Long getDefaultWidth(IRiseChapterTypes chapterType) {
		return Long.valueOf(chapterType.getValueWithLabel().getProperty(IRiseChapterTypePropertiesCreator.DEFAULT_WIDTH));
	}

	IRiseChapterTypes(ValueWithLabel valueWithLabel) {
		this.valueWithLabel = valueWithLabel;
	}

	public ValueWithLabel getValueWithLabel() {
		return this.valueWithLabel;
	}
}
