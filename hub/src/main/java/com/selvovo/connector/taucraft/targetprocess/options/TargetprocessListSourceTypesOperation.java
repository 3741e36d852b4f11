/*
 * Provides a fixed option list for the request source-type field, built from the constant names of
 * a private enum and kept in declaration order.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessListSourceTypesOperation
        extends ListFieldOptionsOperation {

    /**
     * The constant names become the option values, so renaming or reordering a constant changes
     * the options shown.
     */
    private enum RequestSourceEnum {
        None,
        Email,
        Phone,
        Internal,
        External
    }

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        return ValueWithLabels.fromEnum(RequestSourceEnum.class);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No reordering, so None, Email, Phone, Internal and External stay in declaration order.
        return OptionsOrdering.none();
    }
}
