/*
 * Supplies options for custom fields. It reads the entity type label and process id from the
 * context. It fetches the one custom-field schema matching that type and field identity within the
 * process. It then splits the schema's stored value on CRLF into options, keeping their stored
 * order.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessCustomFieldSchema;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessCustomFields;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessListCustomFieldOptionsOperation
        extends ListFieldOptionsOperation {
    @Inject
    private RestClient client;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // The process attribute's id must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        String typeName = getContext().getAttributeChecked(ArtifactFields.TYPE).getLabel();
        Long processId = Long.valueOf(getContext().getAttributeChecked(TargetprocessFieldTemplates.PROCESS).getId());

        return retrieveOptions(processId, typeName, field);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No reordering, so options keep the order in which they appear in the stored value.
        return OptionsOrdering.none();
    }

    /**
     * Public so that callers holding a process id and type name can fetch options without a
     * context.
     */
    public List<ValueWithLabel> retrieveOptions(long processId, String typeName, Field<?> field) {
        // getOnlyElement throws if no schema or more than one schema matches. For type "Bug" and
        // field identity "Risk", the filter is "(EntityType.Name eq 'Bug') and (Id eq 'Risk')".
        TargetprocessCustomFieldSchema customFieldSchema = Iterables.getOnlyElement(
                getCustomFieldSchemas(processId, "(EntityType.Name eq '" 
                        + typeName + "') and (Id eq '" + field.getIdentity() + "')"));
        String value = customFieldSchema.getValue();
        // A null or empty value gives an empty list. "Low\r\nHigh" gives options Low and High,
        // while a bare "\n" does not split.
        if (!Strings.isNullOrEmpty(value)) {
            return ValueWithLabels.fromStrings(Splitter.on("\r\n").split(value));
        }
    
        return Collections.emptyList();
    }

    private List<TargetprocessCustomFieldSchema> getCustomFieldSchemas(long processId, String where) {
        // The placeholders {processId} and {where} are filled from the argument array in that
        // order.
        TargetprocessCustomFields targetprocessCustomFields = client
                .createGet("/Processes/{processId}/CustomFields?format=json&" +
                                "include=[Id,Name,Value,FieldType,Required,EntityType]&" +
                                "where={where}",
                new Object[] { processId, where})
                .execute(TargetprocessCustomFields.class)
                .getPayload();

        return targetprocessCustomFields.getItems();
    }
}
