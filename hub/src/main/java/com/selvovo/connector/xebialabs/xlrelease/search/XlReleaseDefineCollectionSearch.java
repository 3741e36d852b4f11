/*
 * Declares the collection search definition, whose single input is the artifact type.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

public class XlReleaseDefineCollectionSearch extends DefineSearchDefinitionOperation {

	/**
	 * The type must be supplied for the collection search.
	 */
	public static final Field<ValueWithLabel> TYPE = XlReleaseFields.newTypeFieldBuilder().required().create();
}
