/*
 * Supplies a fixed list of three comment settings, enabled, disabled and auto-detected, without
 * any server call, and keeps them in the order they are listed.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskEnableCommentOptionsOperation extends ListFieldOptionsOperation {

    /**
     * The first argument is the option id and the second its label; every call reuses these same
     * three constants.
     */
    public static final ValueWithLabel COMMENTS_ENABLED = ValueWithLabel.create("enabled", "Enabled");
    public static final ValueWithLabel COMMENTS_DISABLED = ValueWithLabel.create("disabled", "Disabled");
    public static final ValueWithLabel COMMENTS_AUTODETECTED = ValueWithLabel.create("autodetected", "Auto-detected");

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The field is ignored; every field gets the same three options in this order.
        return ImmutableList.of(COMMENTS_ENABLED, COMMENTS_DISABLED, COMMENTS_AUTODETECTED);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Order as listed above
        return OptionsOrdering.none();
    }

}
