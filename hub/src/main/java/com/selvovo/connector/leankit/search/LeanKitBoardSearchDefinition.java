/*
 * Defines the inputs for a board-scoped card search: a required board and a required card type.
 */
package com.selvovo.connector.leankit.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;

public class LeanKitBoardSearchDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> BOARD = Fields.newValueWithLabelField().mapsTo(LeanKitFieldTemplates.BOARD).required().create();

    /**
     * Declared after BOARD because it refers to that field through dependsOn, tying the type
     * choice to the chosen board.
     */
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(LeanKitFieldTemplates.TYPE).dependsOn(BOARD)
            .required().create();

}
