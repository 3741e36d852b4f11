/*
 * Fetches list values for one field from the REST list endpoint named by the field's list id;
 * filter lists use the filter value endpoint instead. Items without a value are dropped, and each
 * remaining item becomes an option labelled with its label or, failing that, its value. For a
 * filter list whose depends-on field holds a ValueWithLabel in the context, only items whose
 * filter equals that value's id are kept. Options keep the server's order.
 */
package com.selvovo.connector.aras.innovator.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorListOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(final Field<?> field) {
        return fetchListOptions(field).stream().filter(this::isValidValue).map(this::convertValue)
                .collect(Collectors.toList());
    }

    private List<InnovatorItem> fetchListOptions(Field<?> field) {
        return isFilterList(field) ? retrieveOptionsForFilterList(field) : retrieveOptionsForList(field);
    }

    /**
     * A missing property means a plain list; the property is read only after hasProperty confirms
     * that it exists.
     */
    private boolean isFilterList(final Field<?> field) {
        return field.hasProperty(InnovatorFieldProperties.IS_FILTER_LIST)
                && checkNotNull(field.getProperty(InnovatorFieldProperties.IS_FILTER_LIST));
    }

    private List<InnovatorItem> retrieveOptionsForFilterList(final Field<?> field) {
        final List<InnovatorItem> options = fetchFilterOptions(field);

        // Filtering is skipped when there is no depends-on field, when its type is not
        // ValueWithLabel, or when the context has no value for it. In each of these cases all
        // filter values are returned.
        if (isDependsOnFieldValid(field.dependsOn())) {
            final ValueWithLabel dependsOnValue = (ValueWithLabel) getContext()
                    .getAttribute(checkNotNull(field.dependsOn()));
            if (dependsOnValue != null) {
                return filteredOptions(options, dependsOnValue);
            }
        }

        return options;
    }

    private List<InnovatorItem> fetchFilterOptions(Field<?> field) {
        return client
                .createGet("/List('{id}')/Filter%20Value",
                        field.getPropertyChecked(InnovatorFieldProperties.LIST_ID))
                .execute(InnovatorResponse.class).getPayload()
                .getValues();
    }

    private boolean isDependsOnFieldValid(@Nullable final Field<?> dependsOnField) {
        return dependsOnField != null && dependsOnField.getType().equals(ValueWithLabel.class);
    }

    private List<InnovatorItem> filteredOptions(final List<InnovatorItem> options,
            final ValueWithLabel dependsOnValue) {
        // The comparison starts from the selected id, so items without a filter attribute compare
        // against null and are dropped. Example: a selected id "A" keeps an item with filter "A"
        // and drops items with filter "B" or with no filter.
        return options.stream()
                .filter(option -> dependsOnValue.getId().equals(option.getAttributeAsString("filter")))
                .collect(Collectors.toList());
    }

    private List<InnovatorItem> retrieveOptionsForList(Field<?> field) {
        return client
                .createGet("/List('{id}')/Value",
                        field.getPropertyChecked(InnovatorFieldProperties.LIST_ID))
                .execute(InnovatorResponse.class).getPayload()
                .getValues();
    }

    /**
     * Runs before convertValue, which needs value to be present; a null or empty value is filtered
     * out here.
     */
    private boolean isValidValue(final InnovatorItem item) {
        return !Strings.isNullOrEmpty(item.getAttributeAsString("value"));
    }

    private ValueWithLabel convertValue(final InnovatorItem item) {
        return ValueWithLabel.create(item.getAttributeAsStringChecked("value"), getLabel(item));
    }

    private String getLabel(final InnovatorItem item) {
        return item.getAttributeAsString("label") != null
                ? item.getAttributeAsStringChecked("label") : item.getAttributeAsStringChecked("value");
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(final Field<?> field) {
        return OptionsOrdering.none();
    }
}
