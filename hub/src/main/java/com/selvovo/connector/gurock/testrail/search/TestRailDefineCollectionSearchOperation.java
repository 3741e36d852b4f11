package com.selvovo.connector.gurock.testrail.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders;

/**
 * Defines the {@link SearchDefinition} for searches for items of a given project, of a given type.
 * 
 */
public class TestRailDefineCollectionSearchOperation extends DefineSearchDefinitionOperation {

    /**
     * Both fields are read with getAttributeChecked by the collection searches, so a definition
     * must supply them.
     */
    public static final Field<ValueWithLabel> TYPE = TestRailFieldBuilders.type().create();
    public static final Field<ValueWithLabel> PROJECT = TestRailFieldBuilders.project().create();
}
