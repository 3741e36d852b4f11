/*
 * Creates an entity from an artifact delta by sending one insert request and returning a handle
 * with the artifact's type and the entity id from the response. Every changed field except parent
 * and type becomes a string value pair keyed by the field's identity. Only for type id 5 is the
 * parent link turned into extra pairs: its id is checked to be numeric and stored with its type
 * id, and a project value is added under field 528. For any other type the parent field is left
 * out of the request.
 */
package com.selvovo.connector.planview.ppmpro.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProInsertEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProInsertEntityResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProSelectEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProSelectEntityResponse;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;

public class PpmProCreateArtifactOperation extends CreateArtifactOperation {

    /**
     * Set by Guice field injection, so both injected fields are unset until the injector has
     * populated the instance.
     */
    @Inject
    private SoapClient soapClient;

    @Inject
    private Conversions conversions;

    // Task field ID that is needed to save project on Task
    public static final String TASK_PROJECT_ID = "528";

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        Artifact artifact = delta.toArtifact();
        // The type goes into the request as its entity type, not as a value pair, which is why the
        // type field is filtered out below.
        ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);

        PpmProInsertEntityRequest payload = new PpmProInsertEntityRequest(type.getId());
        ToModelValueConversion conversion = conversions.forEntity(delta);

        // Set all fields except for parent and type, as they are handled as special cases
        delta.getChangedFields().stream()
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.PARENT_ARTIFACT)))
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
                .forEach(field -> convertField(field, payload, conversion));

        // Handle Parent and Type values for Tasks, as they differ from all other fields
        if ("5".equals(type.getId())) {
            handleParentField(payload, delta);
        }

        // The insert runs only after every value pair is added, including the parent and project
        // pairs for type 5.
        String id = soapClient.doCall(PpmProInsertEntityResponse.class, payload).getEntityId();
        return createArtifactHandle(type, id).create();
    }

    private void handleParentField(PpmProInsertEntityRequest payload, ArtifactDelta delta) {
        // Takes the first changed field with the parent template; if the delta does not change the
        // parent, creation fails with a ConnectorException before any remote call.
        Field<?> parentField = delta.getChangedFields().stream()
                .filter(field -> ArtifactFields.PARENT_ARTIFACT.equals(field.getFieldTemplate()))
                .findFirst()
                .orElseThrow(() -> new ConnectorException("No parent value found for task"));
        ArtifactLink parent = (ArtifactLink) delta.toArtifact().getAttributeChecked(parentField);
        String parentId = parent.getTarget().getAttributeChecked(PpmProArtifactHandleSchema.FORMATTED_ID);
        String parentTypeId = parent.getTarget().getAttributeChecked(PpmProArtifactHandleSchema.TYPE)
                .getId();

        // Runs before the select call in setProject, so a malformed id never reaches the server.
        validateParentId(parentId);
        setParentIdAndType(payload, parentId, parentTypeId);
        setProject(payload, parentId, parentTypeId);
    }

    private void setProject(PpmProInsertEntityRequest payload, String parentId, String parentTypeId) {
        // For parent type 4 the parent id itself becomes the project value, e.g. parent 123 gives
        // pair 528=123; any other parent type costs one extra select call to read the parent's own
        // 528 value.
        if ("4".equals(parentTypeId)) {
            payload.addValuePair(TASK_PROJECT_ID, parentId);
        } else {
            payload.addValuePair(TASK_PROJECT_ID, getParentsProject(parentId, parentTypeId));
        }
    }

    // If the parent of the created Task isn't a project, get the parent's associated project value to use as the
    // project Task field value
    private String getParentsProject(String parentId, String parentTypeId) {
        PpmProSelectEntityRequest selectEntityRequest = new PpmProSelectEntityRequest(parentTypeId, parentId);
        selectEntityRequest.addFieldsToRetrieve(TASK_PROJECT_ID);

        // A parent the select cannot find is reported as a missing linked artifact, keeping the
        // cause, rather than as a missing artifact.
        try {
            return soapClient.doCall(PpmProSelectEntityResponse.class, selectEntityRequest).getEntityObject()
                    .getElementValueById(TASK_PROJECT_ID);
        } catch (ArtifactNotFoundException exception) {
            throw new LinkedArtifactNotFoundException("Parent with ID " + parentId + " could not be found", exception);
        }
    }

    private void setParentIdAndType(PpmProInsertEntityRequest payload, String parentId, String parentTypeId) {
        payload.addValuePair("50065", parentId);
        payload.addValuePair("5100", parentTypeId);
    }

    /**
     * Long.parseLong rejects empty strings, non-digits such as 12a and values beyond the long
     * range such as 99999999999999999999, each becoming LinkedArtifactNotFoundException; a signed
     * value such as -5 still passes.
     */
    private void validateParentId(String parentId) {
        try {
            Long.parseLong(parentId);
        } catch (NumberFormatException e) {
            throw new LinkedArtifactNotFoundException("Invalid parent ID: " + parentId, e);
        }
    }

    private ArtifactHandleBuilder createArtifactHandle(ValueWithLabel type, String id) {
        ArtifactHandleBuilder handleBuilder = newHandleBuilder();
        handleBuilder.setAttribute(ArtifactFields.TYPE, type);
        handleBuilder.setAttribute(ArtifactFields.FORMATTED_ID, id);
        return handleBuilder;
    }

    /**
     * Each value is converted to String with the conversion obtained for this delta, so every pair
     * is sent as text.
     */
    private void convertField(Field<?> field, PpmProInsertEntityRequest payload, ToModelValueConversion conversion) {
        payload.addValuePair(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
    }

}
