/*
 * Lists options for a variable field by asking the server, using the variable id stored as a
 * property on the field. Multi-value fields fetch the variable itself and take its value as the
 * option list. Single-value fields call the possibleValues endpoint and drop duplicates. Either
 * way the strings become value/label pairs sorted by label.
 */
package com.selvovo.connector.xebialabs.xlrelease.options;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseField;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Operation to list available options for variable fields.
 */
public class XlReleaseListVariableOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> f) {
        return ValueWithLabels.fromStrings(getStringListValue(f));
    }

    private List<String> getStringListValue(Field<?> field) {

        // The branch depends only on whether the field holds several values; each branch makes one
        // request.
        if (field.isMultiValue()) {
            return getMultiValueOptions(field);
        } else {
            return getSingleValueOptions(field);
        }
    }

    /**
     * Fetches the variable by its id under the templates path; the options are the variable's
     * current value.
     */
    private List<String> getMultiValueOptions(Field<?> field) {
        // multi value fields contain constraint in variable
        XlReleaseField variable = client.doGet("/templates/" + field.getPropertyChecked(XlReleaseFields.VARIABLE_ID),
            XlReleaseField.class);

        // The value is cast unchecked to a list of strings; a null value becomes an empty
        // immutable list, so a variable with no value yields no options.
        return MoreObjects.<List<String>> firstNonNull((List<String>) variable.getValue(), ImmutableList.<String> of());

    }

    private List<String> getSingleValueOptions(Field<?> field) {
        // getPropertyChecked supplies the variable id that fills the path placeholder; the
        // response payload is read as a plain list.
        List<String> values = client
            .createGet("/templates/{variableId:unencoded}/possibleValues",
                field.getPropertyChecked(XlReleaseFields.VARIABLE_ID))
            .execute(List.class).getPayload();
        // distinct keeps the first occurrence of each value in order, so ["a", "b", "a"] becomes
        // ["a", "b"].
        return values.stream().distinct().collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Unlike the fixed status and template lists, these options are sorted by label by the
        // framework.
        return OptionsOrdering.byLabel();
    }

}
