/*
 * Builds an artifact by reading its Salesforce object and the objects related to it. A working
 * copy is created carrying only the handle's type, and one conversion is bound to that working
 * copy. The object's own fields are converted first. Related objects are then fetched once and
 * shared by four steps that fill attachments, comments, artifact link fields and web link fields.
 * At each step the injected field profile decides which fields are filled, so fields it excludes
 * stay unset.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.salesforce.convert.SalesforceToEntityConverter;
import com.selvovo.connector.salesforce.model.SalesforceAnyAttachmentObject;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.model.query.SalesforceObjectQueryResponse;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;
import com.selvovo.connector.salesforce.schema.SalesforceCommentType;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class SalesforceRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactFieldProfile profile;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private RepositoryStateProvider stateProvider;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle artifactHandle) throws ArtifactNotFoundException {
        // The scope starts with just the type. Every other attribute arrives later through
        // conversion of the fetched object and its related records.
        ArtifactWorkingCopy artifact = initializeArtifactWorkingCopy(artifactHandle);
        // Values converted through this conversion are applied to the working copy, which is why
        // the same instance is passed on to both steps below.
        ToEntityValueConversion conversion = conversions.forEntity((MutableEntity) artifact);

        // This must run before handleRelatedObjects, because handleAttachments reads the ID
        // attribute from the working copy.
        retrieveAndConvertObject(artifact, conversion);
        // Related objects come from the handle and schema of the working copy, so the working copy
        // must already hold its type and converted fields.
        handleRelatedObjects(artifact, conversion);

        return artifact.toArtifact();
    }

    private void retrieveAndConvertObject(ArtifactWorkingCopy artifact, ToEntityValueConversion conversion) {
        SalesforceObject result = client.doGet("/sobjects/{#$type}/{#id}", SalesforceObject.class);
        SalesforceToEntityConverter.convert(conversion, result, artifact);
    }

    /*
     * Objects related to this entity are retrieved up front and then applied to attachments, comments, related
     * artifacts and web links.
     */
    private void handleRelatedObjects(ArtifactWorkingCopy artifact, ToEntityValueConversion conversion) {
        // One retriever call serves all four steps below. Attachments and link fields can use
        // these prefetched results before falling back to their own REST calls.
        SalesforceRelatedObjects relatedObjects = new SalesforceRelatedObjectRetriever(artifact.toHandle(),
                artifact.getSchema(), client, profile).retrieveRelatedObjects();
        handleAttachments(relatedObjects, artifact, conversion);
        handleComments(relatedObjects, artifact, conversion);
        addRelatedArtifacts(relatedObjects, artifact);
        addWebLinks(relatedObjects, artifact);
    }

    private void handleAttachments(SalesforceRelatedObjects relatedObjects, ArtifactWorkingCopy artifact,
            ToEntityValueConversion conversion) {
        // The artifact ID is checked-read here because the attachments retriever needs it for its
        // own requests.
        String artifactId = artifact.getAttributeChecked(SalesforceFieldTemplates.ID);
        SalesforceSubEntityRetriever<SalesforceAnyAttachmentObject> attachmentsRetriever = new SalesforceAllAttachmentsRetriever(
                relatedObjects, client, artifactId);
        // Nothing is fetched unless the profile asks for the attachments template and the
        // artifact's schema has that field.
        if (attachmentsRetriever.shouldRetrieve(artifact, profile)) {

            List<SalesforceAnyAttachmentObject> attachmentSObjects = attachmentsRetriever.retrieve();
            // The sorted attachment list is converted as a list of attachment objects and written
            // into the retriever's field template.
            conversion.convert(attachmentSObjects).asListOf(SalesforceAnyAttachmentObject.class)
                    .applyTo(attachmentsRetriever.getFieldTemplate());
        }
    }

    private void handleComments(SalesforceRelatedObjects relatedObjects, ArtifactWorkingCopy artifactWorkingCopy,
            ToEntityValueConversion conversion) {
        // The comment type configured in the repository selects what the comment retriever fetches
        // for this artifact type.
        SalesforceSubEntityRetriever<SalesforceObject> commentsRetriever = new SalesforceCommentRetriever(
                relatedObjects, client, getCommentType(artifactWorkingCopy));
        if (commentsRetriever.shouldRetrieve(artifactWorkingCopy, profile)) {

            List<SalesforceObject> commentSObjects = commentsRetriever.retrieve();
            conversion.convert(commentSObjects).applyTo(commentsRetriever.getFieldTemplate());
        }
    }

    /**
     * @return the comment type configured for this artifact's type.
     */
    private SalesforceCommentType getCommentType(ArtifactWorkingCopy artifact) {
        // The lookup uses the current repository state from the provider, so a change to the
        // configuration shows on the next retrieve.
        return SalesforceCommentType.getConfiguredTypeForEntity(repository, stateProvider.get(), artifact.toHandle());
    }

    private ArtifactWorkingCopy initializeArtifactWorkingCopy(ArtifactHandle artifactHandle) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        // The type is checked-read from the handle. Without it the scope could not resolve the
        // schema used by the later steps.
        scope.setAttribute(ArtifactFields.TYPE, artifactHandle.getAttributeChecked(ArtifactFields.TYPE));
        return newArtifactWorkingCopy(scope);
    }

    private void addRelatedArtifacts(SalesforceRelatedObjects relatedObjects,
            ArtifactWorkingCopy keyCopy) {
        // Each ArtifactLink field that the profile wants is filled separately. The field's
        // identity serves as the Salesforce relationship name.
        FieldIterable.from(keyCopy).componentType(ArtifactLink.class).stream().filter(profile::shouldRetrieve)
                .forEach(multiLinkField -> addRelatedArtifactsToMultiLinkField(relatedObjects, keyCopy, multiLinkField));

    }

    /**
     * Fields whose relationship is known to have no results are dropped before any request is
     * made, and those fields stay unset. Each remaining field is mapped to its paged records and
     * then replaced with the converted web links.
     */
    private void addWebLinks(SalesforceRelatedObjects relatedObjects, ArtifactWorkingCopy artifactWorkingCopy) {
        ((Map) FieldIterable.from(artifactWorkingCopy)
                .componentType(WebLink.class)
                .stream()
                .filter(profile::shouldRetrieve)
                .filter(field -> relatedObjects.relationshipMightHaveResults(field.getIdentity()))
                .collect(Collectors.toMap(
                        Function.identity(),
                        field -> retrieveAllRelatedObjects("/sobjects/{#$type}/{#id}", field))))
                .forEach(
                        (BiConsumer<Field, List>) (field, records) -> artifactWorkingCopy.setAttribute(field,
                                convertWebLinks((Field<List<WebLink>>) field, (List<SalesforceObject>) records,
                                        artifactWorkingCopy)));

    }

    private List<SalesforceObject> retrieveAllRelatedObjects(String entityUrl, Field<?> field) {
        // For example, a field with identity Contacts gives the path
        // "/sobjects/{#$type}/{#id}/Contacts". The placeholders are passed on unresolved.
        String relationshipUrl = entityUrl + "/" + field.getIdentity();
        // The records from each page are gathered through getRecords under the Salesforce
        // pagination strategy, so the list can span several responses.
        return client.doGetPaged(relationshipUrl,
                SalesforceObjectQueryResponse.class,
                new SalesforcePaginationStrategy(),
                (Function<SalesforceObjectQueryResponse, List>) SalesforceObjectQueryResponse::getRecords);
    }

    private List<WebLink> convertWebLinks(Field<List<WebLink>> websites,
            List<SalesforceObject> relationshipRecords, ArtifactWorkingCopy wc) {
        return relationshipRecords.stream()
                .map(sobject -> {
                    // Each record gets a fresh builder and conversion, so values from one record
                    // cannot leak into the next web link.
                    WebLinkBuilder wlb = newWebLinkBuilder(wc, websites);
                    ToEntityValueConversion weblinkConversion = conversions.forEntity(wlb);
                    SalesforceToEntityConverter.convert(weblinkConversion, sobject, wlb);
                    return wlb.create();
                }).collect(Collectors.toList());
    }

    private void addRelatedArtifactsToMultiLinkField(
            SalesforceRelatedObjects relatedObjects,
            ArtifactWorkingCopy keyCopy,
            Field<List<ArtifactLink>> multiLinkField) {
        String relationshipName = multiLinkField.getIdentity();

        // Prefetched IDs are used when the relationship has them. Otherwise every related record
        // is fetched and reduced to its ID.
        List<String> relatedLinkIds = relatedObjects.getObjectIds(relationshipName)
                .orElseGet(() -> retrieveAllRelatedObjects("/sobjects/{#$type}/{#id}", multiLinkField).stream()
                        .map(SalesforceObject::getId).collect(Collectors.toList()));

        MutableEntity entity = keyCopy;
        Collection<?> relatedIds = relatedLinkIds;
        // The IDs are converted through a conversion bound to the working copy, so they become
        // link values of this field.
        conversions.forEntity(entity).convert(relatedIds).applyTo(multiLinkField);
    }
}
