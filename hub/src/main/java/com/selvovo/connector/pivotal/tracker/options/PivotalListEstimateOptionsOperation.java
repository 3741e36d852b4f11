/*
 * Offers the project's point scale as estimate choices. It reads the project attribute from the
 * operation context, splits its pointScale property on commas and turns each piece into an option.
 * The options keep the scale's own order.
 */
package com.selvovo.connector.pivotal.tracker.options;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the estimate options from the comma-separated point scale of the project.
 */
public class PivotalListEstimateOptionsOperation extends ListFieldOptionsOperation {

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // The project must already be set in the context. Only this property is read here, so the
        // choices follow whatever scale that project carries.
        String pointScale = getContext().getAttributeChecked(ArtifactFields.PROJECT).getProperty("pointScale");
        // String.split keeps inner empty pieces but drops trailing ones, and it does not trim
        // spaces: "0,1,2,3" gives four options, and "0, 1" gives "0" and " 1".
        List<String> estimates = Arrays.asList(pointScale.split(","));

        return ValueWithLabels.fromStrings(estimates);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No sorting, so "0,1,2,3" stays in that order rather than being sorted by label.
        return OptionsOrdering.none();
    }
}
