/*
 * Builds an artifact from one remote entity. retrieveArtifact reads the type and formatted ID from
 * the handle, asks for every non-synthetic schema field plus the project summary field in one
 * select call, and passes the returned entity to populateWorkingCopy. That method fills location,
 * revision, formatted ID and each profiled field. It makes further SOAP calls only when the field
 * profile asks for associations, parent, worklogs, scheduled resources or comments. Every remote
 * call goes through the injected soapClient, and a select rejected for invalid fields clears the
 * cached types before signalling a retry.
 */
package com.selvovo.connector.planview.ppmpro.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.PpmProInvalidFieldsRequestException;
import com.selvovo.connector.planview.ppmpro.model.PpmProAssociation;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityNote;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetBasicAssociationsRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetBasicAssociationsResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetEntityNotesRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetEntityNotesResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProSelectEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProSelectEntityResponse;
import com.selvovo.connector.planview.ppmpro.options.PpmProListTypesOperation;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTemplates;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class PpmProRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private SoapClient soapClient;

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactService artifactService;

    @Inject
    private ArtifactRepository artifactRepository;

    @Inject
    private ArtifactFieldProfile fieldProfile;

    @Inject
    private ArtifactOptionsProvider optionsProvider;

    /**
     * Added to every select request in retrieveArtifact on top of the schema fields.
     */
    public static final String TASK_PROJECT_SUMMARY_FIELD_ID = "531";

    /**
     * Entity type searched in setScheduledResources: rows are matched where the task field equals
     * the artifact's formatted ID, and only the user field is requested back.
     */
    private static final String SCHEDULED_RESOURCES_TYPE_ID = "79";
    private static final String TASK_SCHEDULES_TASK_FIELD_ID = "7914";
    public static final String TASK_SCHEDULES_USER_FIELD_ID = "7903";

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        String entityTypeId = handle.getAttributeChecked(ArtifactFields.TYPE).getId();
        // The entity is addressed by the type ID and the handle's formatted ID, so the formatted
        // ID serves as the remote entity ID.
        String entityId = handle.getAttributeChecked(PpmProArtifactHandleSchema.FORMATTED_ID);
        PpmProSelectEntityRequest selectEntityRequest = new PpmProSelectEntityRequest(entityTypeId, entityId);
        // The scope carries the type, so the working copy's schema and the field list built from
        // it belong to that type.
        ArtifactSchemaScope scope = newArtifactSchemaScope(handle
                .getAttributeChecked(ArtifactFields.TYPE));
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        // Synthetic fields are left out of both the request and the later conversion, because
        // populateWorkingCopy reuses this same list.
        List<Field<?>> fieldList = workingCopy.getSchema().getFields().stream()
                .filter(field -> !PpmProArtifactSchema.SYNTHETIC_FIELDS.contains(field)).collect(Collectors.toList());
        fieldList.forEach(field -> selectEntityRequest.addFieldsToRetrieve(field.getIdentity()));
        selectEntityRequest.addFieldsToRetrieve(TASK_PROJECT_SUMMARY_FIELD_ID);

        // May throw RetryOperationException instead of returning, when the server rejects the
        // requested fields.
        PpmProEntityObject entityObject = retrieveEntity(selectEntityRequest);

        return populateWorkingCopy(workingCopy, handle, entityObject, fieldList).toArtifact();
    }

    /**
     * Returns the single entity object of the select response. On
     * PpmProInvalidFieldsRequestException the TYPE cache of this repository's service is cleared
     * first, so the retry does not reuse the cached type data, and the original exception travels
     * as the cause.
     */
    private PpmProEntityObject retrieveEntity(PpmProSelectEntityRequest selectEntityRequest) {
        try {
            return soapClient.doCall(PpmProSelectEntityResponse.class, selectEntityRequest).getEntityObject();
        } catch (PpmProInvalidFieldsRequestException e) {
            // Invalidate the cached types and retry the operation.
            artifactService.getConnector().getRepositoryService(artifactRepository)
                    .invalidateCache(PpmProArtifactHandleSchema.TYPE);
            throw new RetryOperationException(e);
        }
    }

    private ArtifactWorkingCopy populateWorkingCopy(ArtifactWorkingCopy workingCopy, ArtifactHandle handle,
            PpmProEntityObject entityObject, List<Field<?>> fieldList) {
        // The entity's own ID value, not the handle, feeds the location, the formatted ID and the
        // association and comment lookups below.
        String id = entityObject.getElementValueById(workingCopy.getSchema().getFieldChecked(PpmProFieldTemplates.ID)
                .getIdentity());
        ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);

        workingCopy.setAttribute(ArtifactFields.LOCATION, getLocation(id, type.getId()));
        workingCopy.setAttribute(PpmProArtifactSchema.TYPE, type);

        ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

        String modifiedFieldId = workingCopy.getSchema().getFieldChecked(ArtifactFields.MODIFIED).getIdentity();
        // Revision is the raw value of the modified field, so each change to that value yields a
        // new revision.
        conversion.convert(entityObject.getElementValueById(modifiedFieldId)).applyTo(ArtifactFields.REVISION);
        conversion.convert(id).applyTo(ArtifactFields.FORMATTED_ID);

        fieldList.stream()
                .filter(shouldConvertField())
                .forEach(
                        field -> conversion.convert(entityObject.getElementValueById(field.getIdentity())).applyTo(
                                field));

        // Only the task type gets a project value, converted from the whole entity object rather
        // than from one element.
        if (PpmProListTypesOperation.TASKS_TYPE.equals(type)) {
            conversion.convert(entityObject).applyTo(PpmProFieldTemplates.PROJECT);
        }

        // Associations are fetched only for type ID "5" and only when the profile asks for them.
        if ("5".equals(type.getId())
                && fieldProfile.shouldRetrieve(PpmProArtifactSchema.TASK_ASSOCIATIONS)) {
            setAssociations(conversion, id, type.getId());
        }

        // Each optional part below costs an extra remote call, so it runs only when the field
        // profile asks for that field.
        if (fieldProfile.shouldRetrieve(ArtifactFields.PARENT_ARTIFACT)) {
            setParentField(entityObject, workingCopy);
        }

        if (fieldProfile.shouldRetrieve(ArtifactFields.WORKLOGS)) {
            setWorklogs(conversion, workingCopy);
        }
        if (fieldProfile.shouldRetrieve(PpmProArtifactSchema.SCHEDULED_RESOURCES)) {
            setScheduledResources(conversion, workingCopy);
        }

        if (fieldProfile.shouldRetrieve(PpmProArtifactSchema.COMMENTS)) {
            // Notes of note type "65" are fetched, flattened with all nested notes and sorted by
            // note ID. For top notes 3 and 1, where 1 has child 2, the stored order is 1, 2, 3.
            List<PpmProEntityNote> entityNotes = retrieveEntityNotes(type.getId(), id, "65").stream()
                    .sorted(Comparator.comparing(PpmProEntityNote::getNoteId)).collect(Collectors.toList());
            conversion.convert(entityNotes).applyTo(PpmProArtifactSchema.COMMENTS);
        }

        return workingCopy;
    }

    /**
     * A field passes only if the profile retrieves it and its template is neither parent artifact
     * nor project, since those two are filled by their own steps in populateWorkingCopy.
     */
    private Predicate<Field<?>> shouldConvertField() {
        return (field) -> fieldProfile.shouldRetrieve(field)
                && !ArtifactFields.PARENT_ARTIFACT.equals(field.getFieldTemplate())
                && !PpmProFieldTemplates.PROJECT.equals(field.getFieldTemplate());
    }

    /**
     * Time entries are looked up by the working copy's formatted ID, given as the task ID, and the
     * whole returned list is converted into the worklogs field.
     */
    private void setWorklogs(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy) {
        List<PpmProEntityObject> timeEntries = new PpmProTimesheetRetriever(soapClient).retrieveTimeEntries(workingCopy
                .getAttributeChecked(PpmProArtifactSchema.FORMATTED_ID));
        conversion.convert(timeEntries).applyTo(PpmProArtifactSchema.WORKLOGS);
    }

    /**
     * Reads the formatted ID that populateWorkingCopy set earlier, so it must run after that step;
     * every matching row is converted into SCHEDULED_RESOURCES.
     */
    private void setScheduledResources(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy) {
        PpmProFindEntityRequest payload = new PpmProFindEntityRequest(SCHEDULED_RESOURCES_TYPE_ID);
        payload.addValuePair(TASK_SCHEDULES_TASK_FIELD_ID, workingCopy.getAttribute(ArtifactFields.FORMATTED_ID));
        payload.addFieldRequest(TASK_SCHEDULES_USER_FIELD_ID);
        List<PpmProEntityObject> entityObjects = soapClient.doCall(PpmProFindEntityResponse.class, payload)
                .getEntityObject();
        conversion.convert(entityObjects).applyTo(PpmProArtifactSchema.SCHEDULED_RESOURCES);
    }

    private void setParentField(PpmProEntityObject entityObject, ArtifactWorkingCopy workingCopy) {
        // The parent's ID and type ID are read from two fixed element IDs of the selected entity.
        String parentId = entityObject.getElementValueById("50065");
        String parentTypeId = entityObject.getElementValueById("5100");

        setParentArtifact(workingCopy, parentId, parentTypeId);
    }

    /**
     * The type value is looked up by the parent type ID among the TYPE options for this working
     * copy. The target handle holds that type and the parent ID as its formatted ID, the same two
     * attributes retrieveArtifact reads from a handle.
     */
    private void setParentArtifact(ArtifactWorkingCopy workingCopy, String parentId, String parentTypeId) {
        ValueWithLabel type = optionsProvider.getOptions(workingCopy, PpmProArtifactHandleSchema.TYPE)
                .getOrCreateById(parentTypeId);
        ArtifactHandleBuilder handleBuilder = newHandleBuilder();
        handleBuilder.setAttribute(PpmProArtifactSchema.TYPE, type);
        handleBuilder.setAttribute(PpmProArtifactSchema.FORMATTED_ID, parentId);

        ArtifactLinkBuilder parentLinkBuilder = newArtifactLinkBuilder(workingCopy,
                workingCopy.getSchema().getFieldChecked(ArtifactFields.PARENT_ARTIFACT));
        parentLinkBuilder.target(handleBuilder.create());
        workingCopy.setAttribute(ArtifactFields.PARENT_ARTIFACT, parentLinkBuilder.create());
    }

    /**
     * Overload of the superclass method that adds the given type to a fresh scope.
     */
    private ArtifactSchemaScope newArtifactSchemaScope(ValueWithLabel type) {
        ArtifactSchemaScope scope = super.newArtifactSchemaScope();
        scope.setAttribute(ArtifactFields.TYPE, type);
        return scope;
    }

    /**
     * The request takes the entity ID before the type ID, with "5" as a third argument; the
     * results are applied as a list of PpmProAssociation.
     */
    private void setAssociations(ToEntityValueConversion conversion, String entityId, String entityTypeId) {
        PpmProGetBasicAssociationsRequest payload = new PpmProGetBasicAssociationsRequest(entityId, entityTypeId, "5");
        List<PpmProAssociation> ppmProAssociations = soapClient.doCall(PpmProGetBasicAssociationsResponse.class, payload)
                .getAssociations();
        conversion.convert(ppmProAssociations).asListOf(PpmProAssociation.class)
                .applyTo(PpmProArtifactSchema.TASK_ASSOCIATIONS);
    }

    /**
     * Example: a normalized location L, type ID 5 and id 42 give L/home.pa?entityType=5&id=42. The
     * arguments are strings, so MessageFormat inserts them unchanged.
     */
    private URI getLocation(String id, String typeId) {
        String url = MessageFormat.format("{0}/home.pa?entityType={1}&id={2}", artifactRepository
                .getNormalizedLocation().toASCIIString(), typeId, id);
        return URI.create(url);
    }

    /**
     * Fetches the top-level notes of one note type for the parent entity and returns them
     * flattened with all nested notes, using a fresh list as the accumulator.
     */
    private List<PpmProEntityNote> retrieveEntityNotes(String parentTypeId, String parentId, String noteTypeId) {
        PpmProGetEntityNotesRequest getNotesRequest = new PpmProGetEntityNotesRequest(parentTypeId, parentId,
                noteTypeId);
        List<PpmProEntityNote> entityNotes = soapClient.doCall(PpmProGetEntityNotesResponse.class, getNotesRequest)
                .getNotes();
        List<PpmProEntityNote> entityNotesWithSubNotes = new ArrayList<PpmProEntityNote>();

        return retrieveAllSubEntityNotes(entityNotes, entityNotesWithSubNotes);

    }

    /**
     * Depth-first, pre-order: each note is added before its sub-notes, so top notes A (with child
     * B) and C give A, B, C. The accumulator is both filled and returned, and an empty sub-note
     * list ends that branch.
     */
    private List<PpmProEntityNote> retrieveAllSubEntityNotes(List<PpmProEntityNote> entityNotes,
            List<PpmProEntityNote> entityNotesWithSubNotes) {

        for (PpmProEntityNote entityNote : entityNotes) {
            entityNotesWithSubNotes.add(entityNote);
            List<PpmProEntityNote> subNotes = entityNote.getNotes();
            if (!subNotes.isEmpty()) {
                retrieveAllSubEntityNotes(subNotes, entityNotesWithSubNotes);
            }
        }
        return entityNotesWithSubNotes;
    }

}
