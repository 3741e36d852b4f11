/*
 * Declares the scope fields for person searches: a required database and a required project that
 * depends on the chosen database.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonSearchScopeSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFieldTemplates;

public class SdrmPersonScopeSchema extends DefinePersonSearchScopeSchemaOperation {

    public static final Field<ValueWithLabel> SCOPE_DATABASE = Fields.newValueWithLabelField()
            .mapsTo(SdrmFieldTemplates.DATABASE).required().create();
    /**
     * Being declared after SCOPE_DATABASE matters, since a static field initializer can only
     * reference one already initialized.
     */
    public static final Field<ValueWithLabel> SCOPE_PROJECT = Fields.newValueWithLabelField()
            .mapsTo(SdrmFieldTemplates.PROJECT).dependsOn(SCOPE_DATABASE).required().create();

}
