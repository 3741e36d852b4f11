/*
 * Applies an artifact delta to a CodeBeamer item in three steps through the V1 REST client. Plain
 * field changes are sent as one item update, new comments are created through
 * CodeBeamerCommentCreator, and internal and external association changes go through
 * CodeBeamerAssociationUpdater. Comment and association fields are filtered out of the item
 * update, so each kind of change is written by a single step. The handle is validated before any
 * REST call is made.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerValueConversionHelper;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItemUpdateRequest;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private CodeBeamerV1RestClientProvider restClient;

    @Inject
    private Conversions conversions;

    private final CodeBeamerCommentCreator commentCreator = new CodeBeamerCommentCreator();

    private final CodeBeamerAssociationUpdater associationUpdater = new CodeBeamerAssociationUpdater();

    @Override
    protected void updateArtifact(ArtifactDelta artifactDelta) {
        RestClient v1Client = restClient.getRestClient();
        // Validation runs first, so an unusable handle fails before any request touches the item.
        CodeBeamerIdRetriever.validateArtifactHandle(artifactDelta.toArtifact());

        updateItem(v1Client, artifactDelta);
        // Comments are created only after the field update, and associations come last; an
        // exception in an earlier step stops the later ones.
        commentCreator.createNewCommentsOnItemUpdate(v1Client, conversions, artifactDelta);

        addAndDeleteAssociations(v1Client, artifactDelta);
    }

    /**
     * Update item fields. Association changes are not applied to fields.
     */
    private void updateItem(RestClient v1Client, ArtifactDelta artifactDelta) {
        CodeBeamerItemUpdateRequest request = createItemUpdateRequest(artifactDelta);
        performUpdateRestCall(v1Client, request);
    }

    /**
     * First makes a GET call to item/{#$formattedid}/edit, ignoring the result, then a PUT call on /item with the
     * update request as data.
     */
    private void performUpdateRestCall(RestClient v1Client, CodeBeamerItemUpdateRequest request) {
        // The GET response is read as Void and discarded; the PUT that follows carries the whole
        // update request.
        v1Client.createGet("/item/{#$formattedid}/edit").execute(Void.class);
        v1Client.createPut("/item").execute(Void.class, request);
    }

    private CodeBeamerItemUpdateRequest createItemUpdateRequest(ArtifactDelta artifactDelta) {
        Set<Field<?>> changedFields = artifactDelta.getChangedFields();
        ToModelValueConversion conversionForDelta = conversions.forEntity(artifactDelta);
        // The item URI is derived from the artifact's formatted ID and goes into the request
        // alongside the properties.
        String uri = getItemUri(artifactDelta);

        Map<String, Object> properties = new HashMap<>();
        // Each remaining changed field is converted to its CodeBeamer model value and keyed by the
        // field's identity, so the request names only fields that changed in the delta.
        changedFields.stream()
            //Ignore comments modification
            .filter(field -> !Objects.equals(field.getFieldTemplate(), ArtifactFields.COMMENTS))
            .filter(FieldPredicates.not(CodeBeamerAssociationSchemaRetriever.isAssociationTypeInternal()))
            .filter(FieldPredicates.not(CodeBeamerAssociationSchemaRetriever.isAssociationTypeExternal()))
            .forEach(field -> {
                Object value = CodeBeamerValueConversionHelper.convertValueToModelObject(conversionForDelta, field);
                properties.put(field.getIdentity(), value);
            });

        // Reconcile person values before sending the update request
        CodeBeamerPersonValueReconciler personValueReconciler = new CodeBeamerPersonValueReconciler(changedFields);
        // Reconciliation runs only when the reconciler, built from the changed fields, reports
        // that it is needed; otherwise the properties map is sent as built.
        Map<String, Object> reconciledProperties = personValueReconciler.needsReconciliation()
                ? personValueReconciler.reconcile(properties, restClient.getRestClient())
                : properties;
        return new CodeBeamerItemUpdateRequest(uri, reconciledProperties);
    }

    private String getItemUri(ArtifactDelta artifactDelta) {
        return CodeBeamerIdRetriever.getUriFromItemFormattedId(artifactDelta.toArtifact().getAttributeChecked(
                ArtifactFields.FORMATTED_ID));
    }

    private void addAndDeleteAssociations(RestClient v1Client, ArtifactDelta artifactDelta) {
        // Internal links to other artifacts are applied before external web links.
        addAndDeleteInternalAssociations(v1Client, artifactDelta);
        addAndDeleteExternalAssociations(v1Client, artifactDelta);
    }

    private void addAndDeleteExternalAssociations(RestClient v1Client, ArtifactDelta artifactDelta) {
        // Only changed fields whose components are WebLink values and whose association type is
        // external are processed; each gets its own web-link delta and a new conversion for the
        // delta.
        FieldIterable.from(artifactDelta.getChangedFields()).componentType(WebLink.class)
            .filter(CodeBeamerAssociationSchemaRetriever.isAssociationTypeExternal()).stream().forEach(
                    field -> {
                        associationUpdater.addAndDeleteExternalAssociations(v1Client,
                                artifactDelta.getWebLinksDelta(field), field, conversions.forEntity(artifactDelta));
                    });
    }

    private void addAndDeleteInternalAssociations(RestClient v1Client, ArtifactDelta artifactDelta) {
        // The same pattern applies to ArtifactLink fields of internal association type, each
        // updated with its own artifact-link delta.
        FieldIterable.from(artifactDelta.getChangedFields()).componentType(ArtifactLink.class)
            .filter(CodeBeamerAssociationSchemaRetriever.isAssociationTypeInternal()).stream().forEach(
            field -> {
                associationUpdater.addAndDeleteInternalAssociations(v1Client, artifactDelta.getArtifactLinksDelta(field), field, conversions.forEntity(artifactDelta));
            });
    }
}
