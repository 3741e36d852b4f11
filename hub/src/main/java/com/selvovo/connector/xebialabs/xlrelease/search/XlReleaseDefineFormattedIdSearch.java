/*
 * Declares the formatted-id search definition with one required formatted-id input.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

public class XlReleaseDefineFormattedIdSearch extends DefineSearchDefinitionOperation {

	/**
	 * Marked required, so a formatted-id search needs this value.
	 */
	public static final Field<String> FORMATTED_ID = XlReleaseFields.newFormattedId().required().create();
}
