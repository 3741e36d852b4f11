/*
 * Declares the two attributes of a formatted-ID search, the entity type and the formatted ID, both
 * built by ClarizenFieldBuilders.
 */
package com.selvovo.connector.clarizen.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.schema.ClarizenFieldBuilders;

public class ClarizenFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {
    public static final Field<ValueWithLabel> TYPE = ClarizenFieldBuilders.type().create();

    /**
     * ClarizenFormattedIdSearchOperation reads this attribute with getAttributeChecked and matches
     * it with whereEquals.
     */
    public static final Field<String> FORMATTED_ID = ClarizenFieldBuilders.formattedId().create();
}
