/*
 * Fills in the requirement-specific fields of an artifact being retrieved. Module, summary and
 * formatted id come from the fetched object, while modified and created data are derived from the
 * item's change history. History is fetched only when the profile wants at least one of the four
 * date or user fields and that field is not already among the other fields. The first history page
 * yields the newest entry; when there are more than 100 entries, a second call fetches the last
 * page to find the oldest one.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyRequirementPredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyHistory;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyQueryObjectHistoryResponse;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonySchemaRetriever;

import java.util.List;
import java.util.Map;

@ConditionalOperation(QaSymphonyRequirementPredicate.class)
public class QaSymphonyRetrieveRequirementOperation extends QaSymphonyRetrieveArtifactOperation {

    @Override
    protected void convertByType(ValueWithLabel type, Long artifactId, QaSymphonyObject qaSymphonyArtifact,
            ToEntityValueConversion conversion, Map<String, Object> otherFields, ArtifactWorkingCopy awc) {
        // Module
        setAttribute(conversion, QaSymphonyFieldTemplates.MODULE, qaSymphonyArtifact.getModuleLink());

        // Skipping this saves one or two extra history requests per requirement when the values
        // are already known or not requested.
        if (shouldConvertFromArtifactHistory(otherFields)) {
            convertFromArtifactHistory(type, artifactId, conversion);
        }

        // Summary
        setAttribute(conversion, ArtifactFields.SUMMARY, qaSymphonyArtifact.getName());

        // Formatted ID
        conversion.convert(qaSymphonyArtifact.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);
    }

    private boolean shouldConvertFromArtifactHistory(Map<String, Object> nonPropertyFields) {
        // True if any one of the four fields is still needed: if CREATED is requested and absent
        // from the map, history is fetched even when the other three are present.
        return getModifiedCreatedFields().stream()
                .anyMatch(f -> isValueNeeded(f, nonPropertyFields));
    }

    private List<Field<?>> getModifiedCreatedFields() {
        return ImmutableList.of(QaSymphonySchemaRetriever.UPDATED, QaSymphonySchemaRetriever.MODIFIED_BY,
                QaSymphonySchemaRetriever.CREATED, QaSymphonySchemaRetriever.CREATOR);
    }

    private boolean isValueNeeded(Field<?> field, Map<String, Object> otherFields) {
        // profile is inherited; a field counts as needed only if the other fields lack its
        // identity and the profile asks for it.
        return !otherFields.containsKey(field.getIdentity()) && profile.shouldRetrieve(field);
    }

    private void convertFromArtifactHistory(ValueWithLabel type, Long artifactId, ToEntityValueConversion conversion) {
        QaSymphonyRetrieveArtifactHistoryOperation historyRetriever = new QaSymphonyRetrieveArtifactHistoryOperation(
                clientProvider.getTokenAuthenticatedClient());
        QaSymphonyQueryObjectHistoryResponse historyResponse = historyRetriever.retrieveHistoryItems(type, artifactId,
                1);
        // The modified fields are set from page 1 before any second request replaces
        // historyResponse.
        setModifiedFields(conversion, historyResponse);

        // Get the last page of history items to set the created fields.
        Integer totalItemsCount = historyResponse.getTotalItems();
        if (totalItemsCount != null && totalItemsCount > 100) {
            // Treats pages as holding 100 items: 250 entries give ceil(2.5) = 3, so page 3 is
            // fetched; exactly 100 entries stay on page 1, which already holds the earliest entry.
            int lastPageNumber = (int) Math.ceil(totalItemsCount * 1.0 / 100.0);
            historyResponse = historyRetriever
                    .retrieveHistoryItems(type, artifactId, lastPageNumber);
        }
        setCreatedFields(conversion, historyResponse);
    }

    @VisibleForTesting
    void setModifiedFields(ToEntityValueConversion conversion, QaSymphonyQueryObjectHistoryResponse historyResponse) {
        // The newest entry's timestamp and author stand for the last change; with no entry,
        // neither field is set.
        QaSymphonyHistory historyItem = historyResponse.getMostRecentHistoryItem();
        if (historyItem != null) {
            conversion.convert(historyItem.getCreated()).applyTo(ArtifactFields.MODIFIED);
            conversion.convert(historyItem.getAuthorId()).applyTo(ArtifactFields.MODIFIED_BY);
        }
    }

    @VisibleForTesting
    void setCreatedFields(ToEntityValueConversion conversion, QaSymphonyQueryObjectHistoryResponse historyResponse) {
        // The oldest entry on the given page stands for creation, so this must receive the last
        // page when the history spans several pages.
        QaSymphonyHistory historyItem = historyResponse.getEarliestHistoryItem();
        if (historyItem != null) {
            conversion.convert(historyItem.getCreated()).applyTo(ArtifactFields.CREATED);
            conversion.convert(historyItem.getAuthorId()).applyTo(ArtifactFields.CREATOR);
        }
    }

}
