/*
 * Declares the fields that a search by project and tracker takes, reusing the writable project and
 * tracker fields defined in CodeBeamerFields.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;

public class CodeBeamerProjectSearchDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> PROJECT = CodeBeamerFields.PROJECT_WRITABLE;

    public static final Field<ValueWithLabel> TRACKER = CodeBeamerFields.TRACKER_WRITABLE;
}
