/*
 * Lists the allowed values of one custom select field. It fetches all requirement metadata for the
 * project in the operation's context, then picks the entry whose converted field name equals the
 * field's identity.
 */
package com.selvovo.connector.irise.schema;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.model.IRiseRequirementMetadatum;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * EPF operation for listing options available when a field is a select or multi select.
 */
public class IRiseListSelectOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Blocking
    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // Iterables.find throws NoSuchElementException if no metadata entry matches the field
        // identity. Matching needs the same "$" prefix rule that built the identity.
        IRiseRequirementMetadatum metadata = getMetadataForField(getRequirementMetadata(), field.getIdentity());

        return ValueWithLabels.fromStrings(metadata.getValues());
    }

    private IRiseRequirementMetadatum getMetadataForField(Collection<IRiseRequirementMetadatum> metadata, String fieldId) {
        // hasFieldId rejects null entries and null field names, so those entries are skipped
        // rather than failing the search.
        return Iterables.find(metadata, IRisePredicates.hasFieldId(fieldId));
    }

    private Collection<IRiseRequirementMetadatum> getRequirementMetadata() {
        IRiseClient irise = new IRiseClient(client);

        // Every call makes a new request and does not cache the metadata, even when several fields
        // are listed for the same project.
        return irise.getRequirementMetadata(getProject());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Values keep the order the server returned them in.
        return OptionsOrdering.none();
    }

    private ValueWithLabel getProject() {
        return getContext().getAttributeChecked(IRiseFields.PROJECT);
    }
}
