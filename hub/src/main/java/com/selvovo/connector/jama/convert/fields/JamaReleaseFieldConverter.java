package com.selvovo.connector.jama.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;
import com.selvovo.connector.jama.schema.JamaFields;

/**
 * Jama Field Converter for release fields. The field is marked volatile if the item type is a container.
 * 
 * 
 */
public class JamaReleaseFieldConverter extends JamaFieldsToFieldConverter {

    @Override
    protected boolean canConvert(JamaField field) {
        return "Release".equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        // Options are looked up with the fixed lookup type "Release".
        ValueWithLabelFieldBuilder builder = Fields.newValueWithLabelField().property(
                JamaFieldPropertyKeys.KEY_LOOKUP_TYPE_ID, "Release");
        // Releases belong to a project, so options are reloaded when the project changes.
        builder.dependsOn(JamaFields.PROJECT);
        // getAttributeChecked requires the type attribute to be in the schema scope.
        if (isReleaseVolatile(context.getSchemaScope().getAttributeChecked(JamaFields.TYPE))) {
            builder.volatility(Volatility.VOLATILE);
        }
        return builder;
    }

    /**
     * The release is volatile if the type is tagged as a container type.
     * 
     * @param type
     * @return
     */
    private boolean isReleaseVolatile(ValueWithLabel type) {
        return type.hasTag(StandardOptionTags.CONTAINER_TYPE);
    }

}
