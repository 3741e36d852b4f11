package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;

public class IntegrityFieldBuilders {

    /**
     * Boolean field property key stored under the name "fva".
     */
    public static final FieldPropertyKey<Boolean> FVA = FieldPropertyKey.booleanProperty("fva");

    /**
     * Create a new project field builder
     * 
     * @return field builder
     */
    public static ValueWithLabelFieldBuilder project() {
        // The identity is the numeric project id as a string, "-8", not a field name.
        return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
                .identity(IntegrityFieldNumericalIds.PROJECT_FIELD_ID.toString());
    }

    /**
     * Create a new type field builder
     * 
     * @return field builder
     */
    public static ValueWithLabelFieldBuilder type() {
        // Identity is "-11"; the field is required, so every artifact must carry a type.
        return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)
                .identity(IntegrityFieldNumericalIds.TYPE_FIELD_ID.toString()).required();
    }

    /**
     * create a new formatted id filed builder
     * 
     * @return field builder
     */
    public static StringFieldBuilder formattedId() {
        // Returns an unfinished builder so callers can add a label or other settings before
        // create().
        return Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).required();
    }

    private IntegrityFieldBuilders() {
    }
}
