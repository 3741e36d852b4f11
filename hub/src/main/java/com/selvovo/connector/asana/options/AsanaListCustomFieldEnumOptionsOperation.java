/*
 * Fetches the enum options of one custom field from Asana and returns each enabled option as a
 * value with label. It serves the custom fields that the binder operation attaches to a full
 * artifact.
 */
package com.selvovo.connector.asana.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.model.AsanaData;
import com.selvovo.connector.asana.model.AsanaEnumOption;
import com.selvovo.connector.asana.model.AsanaNamedResource;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class AsanaListCustomFieldEnumOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

        // Only enabled enum options are offered
        String uri = "/custom_fields/{gid}?opt_fields=enum_options";
        // The field's identity fills the {gid} slot. Unlike the other list operations, this is a
        // single unpaged GET, because the options come embedded in one custom field record.
        return restClient.createGet(uri, field.getIdentity()).execute(AsanaData.AsanaDataCustomField.class)
            .getPayload().getData().getEnumOptions().stream()
            .filter(AsanaEnumOption::isEnabled)
            .map(AsanaNamedResource::toValueWithLabel).collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No sorting is applied, so the options keep the order in which the response lists them.
        return OptionsOrdering.none();
    }
}
