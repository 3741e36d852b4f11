/*
 * Turns a string-like schema field into a managed string field builder. setUpBuilder applies the
 * schema's maximum length and any multiline feature, then mapSchemaFields links selected field
 * names to standard fields. canConvert admits plain string or memo fields that are not rich text,
 * and test run step fields that are string, memo or named actual. The inherited isStringOrMemo,
 * isRichText and isTestRunStepField checks decide both acceptance and which mapping table applies.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaFieldFeature;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaStringFieldConverter extends HpNgaAbstractStringFieldConverter {

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        // Either check suffices, so a test run step field named actual is accepted even when its
        // type is neither string nor memo.
        return isTestRunStepStringField(schemaField) || isStringField(schemaField);
    }

    @Nullable
    @Override
    StringFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField,
            boolean isCreation, List<String> entitiesWithNameField) {
        // The builder gets its length and line-break settings first and is then mapped; this
        // method always returns a builder.
        StringFieldBuilder stringBuilder = setUpBuilder(managedFields, schemaField);
        mapSchemaFields(stringBuilder, schemaField);
        return stringBuilder;
    }

    private boolean isStringField(HpNgaSchemaField schemaField) {
        return isStringOrMemo(schemaField) && !isRichText(schemaField);
    }

    private boolean isTestRunStepStringField(HpNgaSchemaField schemaField) {
        return isTestRunStepField(schemaField) && (isStringOrMemo(schemaField) || isActual(schemaField));
    }

    private boolean isActual(HpNgaSchemaField schemaField) {
        return "actual".equals(schemaField.getName());
    }

    private StringFieldBuilder setUpBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField) {
        StringFieldBuilder stringBuilder = managedFields.newStringField();
        Integer maxLength = schemaField.getMaxLength();
        // A missing max length leaves the builder's length limit untouched instead of passing null
        // to maxLength.
        if (maxLength != null) {
            stringBuilder.maxLength(maxLength);
        }
        if (isMultiline(schemaField)) {
            stringBuilder.withLineBreaks();
        }
        return stringBuilder;
    }

    private boolean isMultiline(HpNgaSchemaField schemaField) {
        for (HpNgaSchemaFieldFeature feature : schemaField.getFieldFeatures()) {
            // The match ignores case, so a feature named MultiLine also enables line breaks; an
            // empty feature list gives false.
            if (feature.getName().equalsIgnoreCase("multiline")) {
                return true;
            }
        }
        return false;
    }

    private void mapSchemaFields(StringFieldBuilder stringBuilder, HpNgaSchemaField schemaField) {
        if (isTestRunStepField(schemaField)) {
            mapTestRunStepsSchemaFields(stringBuilder, schemaField);
        } else {
            mapArtifactSchemaFields(stringBuilder, schemaField);
        }
    }

    private void mapTestRunStepsSchemaFields(StringFieldBuilder stringBuilder, HpNgaSchemaField schemaField) {
        // On test run steps, id becomes a read-only required step id, actual becomes the step
        // action and description becomes the expected result; other names stay unmapped.
        switch (schemaField.getName()) {
        case "id":
            stringBuilder.mapsTo(TestStepFields.ID).readOnly().required();
            break;
        case "actual":
            stringBuilder.mapsTo(TestStepFields.ACTION).required();
            break;
        case "description":
            stringBuilder.mapsTo(TestStepFields.EXPECTED_RESULT).required();
            break;
        }
    }

    private void mapArtifactSchemaFields(StringFieldBuilder stringBuilder, HpNgaSchemaField schemaField) {
        // Outside test run steps only id and name are mapped, with name going to the summary.
        switch (schemaField.getName()) {
        case "id":
            stringBuilder.mapsTo(HpNgaFieldTemplates.ID);
            break;
        case "name":
            stringBuilder.mapsTo(ArtifactFields.SUMMARY);
            break;
        }
    }

}
