/*
 * Updates a UiPath artifact through a series of REST calls run in a fixed order: a PATCH of the
 * changed fields, then label changes as individual assign or unassign POSTs, then each changed
 * ValueWithLabel custom field as its own request, and last a hook that subclasses can override.
 * Subclasses share the injected RestClient and Conversions and get helpers for deciding whether a
 * link delta has values to add or remove.
 */
package com.selvovo.connector.uipath.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.convert.UiPathPatchBuilder;
import com.selvovo.connector.uipath.model.UiPathUpdateCustomFieldRequest;
import com.selvovo.connector.uipath.rest.UiPathMissingCustomFieldException;
import com.selvovo.connector.uipath.schema.UiPathArtifactSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldProperties;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public abstract class UiPathUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    protected RestClient client;

    @Inject
    protected Conversions conversions;

    /**
     * Endpoint path segments for assigning and unassigning test cases, available to subclasses.
     */
    protected static final String ASSIGN_TEST_CASES_ENDPOINT = "assigntestcases";

    protected static final String UNASSIGN_TEST_CASES_ENDPOINT = "unassigntestcases";

    @Override
    protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {

        // The PATCH body is the list of patch operations built from the changed fields; a type of
        // "defect" expands "{#type}s" to "defects".
        client.createPatch("/{#projectId}/{#type}s/{#id}").execute(Void.class, toPayload(artifactDelta));

        // Handle labels as a separate REST API call
        updateLabels(artifactDelta);

        // Handle custom fields as a separate REST API call
        updateCustomFields(artifactDelta);

        updateAdditonalFields(artifactDelta);
    }

    /**
     * Builds one map per patch operation from the delta's changed fields, converting values to the
     * model form through the conversion bound to this delta.
     */
    private List<Map<String, Object>> toPayload(ArtifactDelta delta) {
        ToModelValueConversion conversion = conversions.forEntity(delta);
        return new UiPathPatchBuilder(conversion).build(delta.getChangedFields());
    }

    /**
     * Diffs the old and new label lists so only changes are sent: with original [A, B] and new [B,
     * C], A is unassigned, C is assigned and B gets no call. The original value must be present
     * when LABELS changed, otherwise checkNotNull throws a NullPointerException.
     */
    private void updateLabels(ArtifactDelta artifactDelta) {
        // For labels, we handle them individually as differential add/remove REST POST
        // calls
        if (artifactDelta.getChangedFields().contains(UiPathArtifactSchema.LABELS)) {
            Artifact artifact = artifactDelta.toArtifact();

            List<ValueWithLabel> original = Preconditions
                .checkNotNull(artifactDelta.getChangedFieldOriginalValue(UiPathArtifactSchema.LABELS));
            List<ValueWithLabel> toUpdate = artifactDelta.toArtifact().getAttributeChecked(UiPathFieldTemplates.LABELS);
            String id = artifact.getAttributeChecked(UiPathArtifactSchema.ID);

            original.stream().filter(vwl -> !toUpdate.contains(vwl))
                .forEach(vwl -> unassignLabel(vwl, id));

            toUpdate.stream().filter(vwl -> !original.contains(vwl))
                .forEach(vwl -> assignLabel(artifact, vwl, id));

        }
    }

    /**
     * Sends only the label text in the body, while the object id goes into the path.
     */
    protected void unassignLabel(ValueWithLabel vwl, String id) {
        Map<String, String> label = new HashMap<>();
        label.put("label", vwl.getLabel());
        client.createPost("/{#projectId}/objectlabels/object/{id}/unassign", id).execute(Void.class, label);
    }

    /**
     * Unlike unassign, the assign body also carries the ids of the artifact's type and project, so
     * both attributes must be set.
     */
    protected void assignLabel(Artifact artifact, ValueWithLabel vwl, String id) {
        Map<String, String> label = new HashMap<>();
        label.put("label", vwl.getLabel());
        label.put("objectType", artifact.getAttributeChecked(ArtifactFields.TYPE).getId());
        label.put("projectId", artifact.getAttributeChecked(ArtifactFields.PROJECT).getId());
        client.createPost("/{#projectId}/objectlabels/object/{id}/assign", id).execute(Void.class, label);

    }

    /**
     * The unchecked cast is backed by the type filter, so only custom fields holding
     * ValueWithLabel values reach updateCustomField.
     */
    private void updateCustomFields(ArtifactDelta artifactDelta) {
        artifactDelta.getChangedFields().stream()
            // only custom fields
            .filter(FieldPredicates.withPropertyValue(UiPathFieldProperties.CUSTOM_FIELD, true))
            // only value with label types
            .filter(FieldPredicates.ofType(ValueWithLabel.class))
            .forEach(f -> updateCustomField((Field<ValueWithLabel>) f, artifactDelta));
    }

    /**
     * UiPath requires us to POST new custom field values and PUT existing ones.
     */
    private void updateCustomField(Field<ValueWithLabel> field, ArtifactDelta artifactDelta) {

        // A successful PUT returns at once; only UiPathMissingCustomFieldException falls through
        // to the POST, and every other exception propagates.
        try {
            client.createPut("/{#projectId}/customFieldValues")
                .execute(Void.class, UiPathUpdateCustomFieldRequest.from(field, artifactDelta));
            return;
        } catch (UiPathMissingCustomFieldException e) {
            // FIXME discriminate between missing custom field and missing artifact.
        }

        // The request is built again from the same field and delta for the POST.
        client.createPost("/{#projectId}/customFieldValues")
            .execute(Void.class, UiPathUpdateCustomFieldRequest.from(field, artifactDelta));
    }

    /**
     * Runs last, after labels and custom fields; it does nothing by default.
     */
    protected void updateAdditonalFields(ArtifactDelta artifactDelta) {
    };

    /**
     * True when the link delta removes at least one value.
     */
    protected boolean deltaHasLinkValuesToRemove(ArtifactLinksDelta delta) {
        return !delta.getRemovedValues().isEmpty();
    }

    /**
     * True when the link delta adds at least one value.
     */
    protected boolean deltaHasLinkValuesToAdd(ArtifactLinksDelta delta) {
        return !delta.getNewValues().isEmpty();
    }

}
