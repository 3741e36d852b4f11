/*
 * Lists the allowed values of a single-select field from QAComplete field metadata for the current
 * project and artifact type. listOptions reads both from the operation context, builds the
 * metadata URL and fetches it page by page through QaCompletePaginationStrategy. getMetadataId
 * picks the name to search for, and getAllAllowedValues scans the pages for that name.
 */
package com.selvovo.connector.smartbear.qacomplete.options;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.convert.fields.QaCompleteSingleSelectFieldConverter;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteField;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse.QaCompleteMetadataResponse;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteListFieldOptionsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        ValueWithLabel project = getContext().getAttributeChecked(ArtifactFields.PROJECT);
        ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);

        // Metadata is fetched per project and type, so both ids go into the URL.
        String url = new QaCompleteUrl().forMetadata(project.getId(), type.getId());
        QaCompletePaginationStrategy<QaCompleteMetadataResponse> paginationStrategy = new QaCompletePaginationStrategy<>(
                url);
        // The result is a list of page responses, each carrying its own list of fields.
        List<QaCompleteListResponse.QaCompleteMetadataResponse> responses = restClient.doGetPaged(
                paginationStrategy.getFirstPagePath(), QaCompleteMetadataResponse.class, paginationStrategy);

        return getAllAllowedValues(responses, getMetadataId(field));
    }

    private String getMetadataId(Field<?> field) {
        // A field with the converter's metadata id property is matched by that id; otherwise its
        // identity is used as the server-side name.
        return field.hasProperty(QaCompleteSingleSelectFieldConverter.METADATA_ID)
                ? field.getPropertyChecked(QaCompleteSingleSelectFieldConverter.METADATA_ID)
                : field.getIdentity();
    }

    private List<ValueWithLabel> getAllAllowedValues(List<QaCompleteMetadataResponse> responses, String fieldId) {
        for (QaCompleteMetadataResponse response : responses) {
            for (QaCompleteField qaCompleteField : response.getResults()) {
                if (qaCompleteField.getName().equals(fieldId)) {
                    // The first match wins, so a field with the same name on a later page is never
                    // read.
                    return ValueWithLabels.fromObjects(qaCompleteField.getAllowedValues());
                }
            }
        }

        // Also reached when the server returned no pages or only empty field lists.
        throw new ConnectorException(
                MessageFormat.format("Could not find field ''{0}'' in list of fields from server", fieldId));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // No sorting, so options keep the order of the server's allowed values.
        return OptionsOrdering.none();
    }
}
