package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;

/**
 * You can retrieve individual project items by searching for their formatted id.
 */
public class CodeBeamerFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

    /**
     * The formatted id is entered through the writable id field, so a search definition carries
     * the id a user typed in.
     */
    public static final Field<String> ID = CodeBeamerFields.ID_WRITABLE;

}
