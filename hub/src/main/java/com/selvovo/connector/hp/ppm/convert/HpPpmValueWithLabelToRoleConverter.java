package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.RoleBean;

/**
 * Converter to convert from ValueWithLabel to our internal model RoleBeans.
 * 
 */
class HpPpmValueWithLabelToRoleConverter implements ToModelValueConverter<ValueWithLabel, RoleBean> {

    /**
     * Long.parseLong throws NumberFormatException if the id is not a whole number in long range.
     */
    @Override
    public RoleBean toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
        // RoleBean identifiers are longs, so the role id is parsed as a number.
        return new RoleBean(Long.parseLong(value.getId()), value.getLabel());
    }
}
