package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestRole;

/**
 * Converter to convert from ValueWithLabel to REST-based PPM Roles
 * 
 */
class HpPpmValueWithLabelToRestRoleConverter implements ToModelValueConverter<ValueWithLabel, HpPpmRestRole> {

    @Override
    public HpPpmRestRole toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
        // The id and label are passed through unchanged, with no parsing.
        return new HpPpmRestRole(value.getId(), value.getLabel());
    }
}
