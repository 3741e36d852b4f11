/*
 * Maps an Integrity value to one labelled option, looked up or created by label in the option set
 * the injected provider returns for the entity and field. The label is the referenced work item's
 * id when there is a work item, otherwise the value's string. If neither exists, the result is
 * null.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueValueWithLabelConverter
        implements
            ToEntityValueConverter<IntegrityTypeValue, ValueWithLabel> {

    @Inject
    private ArtifactOptionsProvider provider;

    @Override
    public @Nullable ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field,
            IntegrityTypeValue value) {
        String itemId = getItemId(value);
        if (itemId == null) {
            return null;
        }
        return provider.getOptions(entity, field).getOrCreateByLabel(itemId);
    }

    private @Nullable String getItemId(IntegrityTypeValue value) {
        IntegrityWorkItem integrityItem = value.getWorkItem();
        // A work item whose id is null returns null here, without falling back to the string
        // value.
        if (integrityItem != null) {
            return integrityItem.getId();
        }

        return value.getStringValue();
    }
}
