/*
 * Declares the two fields of the formatted-ID search definition: the item id as a string and the
 * item type, each created by TestRailFieldBuilders.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders;

public class TestRailDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {
    public static final Field<String> ID = TestRailFieldBuilders.id().create();
    public static final Field<ValueWithLabel> TYPE = TestRailFieldBuilders.type().create();
}
