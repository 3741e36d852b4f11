/*
 * Converts integer and long fields into long field builders. It keeps declared bounds except the
 * extreme values and hides client_lock_stamp from normal view.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaLongFieldConverter extends HpNgaAbstractLongFieldConverter {

    HpNgaLongFieldConverter() {

    }

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        // Because && binds tighter than ||, this accepts a run_step revision field, or any integer
        // or long field that is not a revision. Revision fields of other entities are left for
        // later converters.
        return isTestRunStepsRevisionField(schemaField) || isIntegerOrLong(schemaField) && !isRevision(schemaField);
    }

    @Override
    @Nullable
    LongFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
        LongFieldBuilder longFieldBuilder = managedFields.newLongField();
        Long minValue = schemaField.getMinValue();
        // Long.MIN_VALUE is treated as having no lower bound, so it is not copied.
        if (minValue != null && Long.MIN_VALUE != minValue) {
            longFieldBuilder.minValue(minValue);
        }
        Long maxValue = schemaField.getMaxValue();
        // Long.MAX_VALUE is likewise treated as having no upper bound.
        if (maxValue != null && Long.MAX_VALUE != maxValue) {
            longFieldBuilder.maxValue(maxValue);
        }
        if("client_lock_stamp".equals(schemaField.getName())){
            // This restricted-visibility semantics goes with the properties converter, which marks
            // client_lock_stamp both required and read-only.
            longFieldBuilder.semantics(StandardFieldSemantics.RESTRICTED_VISIBILITY);
        }
        return longFieldBuilder;
    }

    private boolean isTestRunStepsRevisionField(HpNgaSchemaField schemaField){
        return isTestRunStepField(schemaField) && isIntegerOrLong(schemaField) && isRevision(schemaField);
    }

}
