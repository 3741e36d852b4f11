/*
 * Builds plain string fields for text-like attribute types, limiting length by UTF-8 byte size and
 * mapping the class's description, title and PUID attributes onto common artifact fields. The
 * special ids come from the shared SdrmSpecialTextFieldIds, and PUID is also forced required.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class SdrmAbstractStringAttributeToFieldConverter extends
        SdrmAbstractAttributeToFieldConverter<String, StringFieldBuilder> {

    private final SdrmSpecialTextFieldIds specialFieldIds;

    public SdrmAbstractStringAttributeToFieldConverter(SdrmSpecialTextFieldIds specialFieldIds, String... typeName) {
        super(typeName);
        this.specialFieldIds = specialFieldIds;
    }

    @Override
    public StringFieldBuilder createBaseFieldBuilder(AttributeDef attr) {
        StringFieldBuilder fieldBuilder = Fields.newStringField();
        int maxLen = attr.getFormat().getMaxLength();
        if (maxLen > 1) {
            // length strategy is max characters. Convert to UTF-8 bytes.
            fieldBuilder.maxLengthInBytes(maxLen, StandardCharsets.UTF_8);
        }
        String name = attr.getName();
        Long id = attr.getId();
        if (id != null) {

            // Description wins over title when both ids hold the same value, because the title
            // check sits in the else branch.
            if (specialFieldIds.getDescriptionId() == id) {
                fieldBuilder.mapsTo(ArtifactFields.DESCRIPTION);
            } else if (isTitleField(attr)) {
                fieldBuilder.mapsTo(ArtifactFields.SUMMARY);
            }
        }

        // This check uses the name only, independently of the id checks above.
        if (Objects.equals("PUID", name)) {
            fieldBuilder.mapsTo(ArtifactFields.FORMATTED_ID);
        }

        return fieldBuilder;
    }

    @Override
    protected void applyRequiredConstraint(AttributeDef attributeDefinition, StringFieldBuilder builder) {
        // PUID is required even when the attribute is read-only or not flagged required. For
        // example, a non-editable PUID ends up both readOnly and required.
        if ((attributeDefinition.isRequired() && attributeDefinition.isEditable())
                || Objects.equals("PUID", attributeDefinition.getName())) {
            builder.required();
        }
    }

    private boolean isTitleField(AttributeDef def) {
        Long id = def.getId();
        return id != null && specialFieldIds.getTitleId() == id;
    }
}
