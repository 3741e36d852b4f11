/*
 * Supplies the choices of one custom dropdown field. It reads the custom field definitions of the
 * chosen board and picks the definition whose id matches the field's identity. The choices keep
 * the server's order because no sorting is applied.
 */
package com.selvovo.connector.leankit.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.model.LeanKitCustomFieldsResult;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

public class LeanKitListDropdownOptions extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Override
    @NonNull
    protected List<ValueWithLabel> listOptions(Field<?> customField) {
        // Get the board id
        String boardId = getContext().getAttributeChecked(LeanKitFieldTemplates.BOARD).getId();

        // Get the custom field options
        LeanKitCustomFieldsResult result = client.doGet(MessageFormat.format("/board/{0}/customfield", boardId),
                LeanKitCustomFieldsResult.class);

        // return the options
        if (!result.getCustomFields().isEmpty()) {
            // Definitions without an id or a choice configuration are skipped. The checkNotNull
            // only satisfies null analysis, since the earlier filter already excludes null
            // configurations. If no definition matches, the result is an empty list.
            return result
                    .getCustomFields()
                    .stream()
                    .filter(f -> f.getId() != null)
                    .filter(f -> f.getChoiceConfiguration() != null)
                    .filter(f -> customField.getIdentity().equals(f.getId()))
                    .flatMap(
                            f -> Preconditions.checkNotNull(
                                    f.getChoiceConfiguration()).getChoices().stream()
                                    .map(choice -> ValueWithLabel.create(choice))).collect(Collectors.toList());
        }
        // Reached only when the board has no custom fields at all, and yields an immutable empty
        // list.
        return ImmutableList.of();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.none();
    }

}
