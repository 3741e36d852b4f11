/*
 * Fetches one Jira Align item for a handle and turns it into an artifact. The GET asks only for
 * the API names of fields that the profile wants, leaving out synthetic fields and acceptance
 * criteria. The response is converted onto a working copy whose schema is chosen by the handle's
 * type, and a location URI is added. Acceptance criteria are loaded afterwards by their own
 * converter, and only when the profile asks for them. A working copy for the type is built twice:
 * once to list fields for the query and once to hold the converted values.
 */
package com.selvovo.connector.atlassian.jiraalign.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.convert.values.JiraAlignAcceptanceCriteriaConverter;
import com.selvovo.connector.atlassian.jiraalign.convert.values.JiraAlignArtifactLocationBuilder;
import com.selvovo.connector.atlassian.jiraalign.convert.values.JiraAlignToEntityConverter;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFields;

import java.net.URI;
import java.util.stream.Collectors;

public class JiraAlignRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactFieldProfile profile;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        JiraAlignItem item = fetchItem(handle);
        return convert(item, getType(handle));
    }

    private JiraAlignItem fetchItem(ArtifactHandle handle) {
        // The $select value is the comma-separated list from getFieldNamesToRetrieve, so the
        // response holds only those attributes.
        return client.createGet("/{#endpoint}/{#id}?$select={fieldNames}", getFieldNamesToRetrieve(handle)).execute(
                JiraAlignItem.class).getPayload();
    }

    private String getFieldNamesToRetrieve(ArtifactHandle handle) {
        // The fields come from the schema for the handle's type, filtered in three steps and
        // mapped to API names. Say the profile wants Title, Id, a synthetic field and acceptance
        // criteria. The result is "Title,Id". distinct keeps a name once when several fields share
        // it.
        return getWorkingCopy(getType(handle)).getSchema().getFields().stream().filter(profile::shouldRetrieve)
                .filter(this::isNotSyntheticField).filter(this::isFieldIncludedInBaseRetrieval)
                .map(JiraAlignFieldProperties::getApiName).distinct().collect(Collectors.joining(","));
    }

    private ValueWithLabel getType(ArtifactHandle handle) {
        return handle.getAttributeChecked(ArtifactFields.TYPE);
    }

    private boolean isNotSyntheticField(Field<?> field) {
        return !field.hasProperty(JiraAlignFieldProperties.IS_SYNTHETIC);
    }

    private boolean isFieldIncludedInBaseRetrieval(Field<?> field) {
        // Acceptance criteria are left out of the $select because convert loads them separately
        // through JiraAlignAcceptanceCriteriaConverter.
        return !field.equals(JiraAlignFields.ACCEPTANCE_CRITERIA);
    }

    private Artifact convert(JiraAlignItem item, ValueWithLabel type) {
        ArtifactWorkingCopy workingCopy = convertOntoWorkingCopy(item, type);
        convertLocationOnto(workingCopy, type, item);
        // The profile check here matches the one that excluded the field from the base query, so
        // criteria are fetched only when wanted. The converter is given the REST client.
        if (profile.shouldRetrieve(JiraAlignFields.ACCEPTANCE_CRITERIA)) {
            new JiraAlignAcceptanceCriteriaConverter(client).convert(workingCopy);
        }
        return workingCopy.toArtifact();
    }

    private ArtifactWorkingCopy convertOntoWorkingCopy(JiraAlignItem item, ValueWithLabel type) {
        ArtifactWorkingCopy workingCopy = getWorkingCopy(type);
        new JiraAlignToEntityConverter(conversions.forEntity(workingCopy), item, workingCopy).convert();
        return workingCopy;
    }

    private ArtifactWorkingCopy getWorkingCopy(ValueWithLabel type) {
        // The schema scope carries the type, so the working copy's schema and fields depend on
        // which item type is being retrieved.
        return newArtifactWorkingCopy(newArtifactSchemaScope().setAttribute(ArtifactFields.TYPE, type));
    }

    private void convertLocationOnto(ArtifactWorkingCopy workingCopy, ValueWithLabel type, JiraAlignItem item) {
        // The location combines the repository's normalized location, the type and the item id.
        // getIdChecked throws if the response lacks an id.
        String location = JiraAlignArtifactLocationBuilder.buildLocation(repository.getNormalizedLocation(), type,
                item.getIdChecked());
        workingCopy.setAttribute(ArtifactFields.LOCATION, URI.create(location));
    }

}
