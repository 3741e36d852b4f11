/*
 * Applies an artifact delta to Tosca in three steps run in this order: it writes the attributes
 * built from the delta, updates test steps, then moves the object when its super requirement
 * changed. The workspace id comes from the artifact the delta produces, and one gateway bound to
 * it serves both the attribute update and the move.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.connector.tricentis.tosca.crud.gateway.ToscaGateway;
import com.selvovo.connector.tricentis.tosca.crud.gateway.ToscaTestStepGateway;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.model.ToscaObjectBuilder;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import javax.inject.Inject;

public class ToscaUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private RestClient client;

    @Override
    @Blocking
    protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
        ToscaObject toscaObject = new ToscaObjectBuilder(artifactDelta).build();
        String workspaceId = artifactDelta.toArtifact()
                .getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();
        ToscaGateway gateway = ToscaGateway.create(client, workspaceId);
        update(gateway, artifactDelta, toscaObject);
        updateTestSteps(artifactDelta);
        move(gateway, workspaceId, toscaObject, artifactDelta);
    }

    private void update(ToscaGateway gateway, ArtifactDelta artifactDelta, ToscaObject toscaObject) {
        // When the object built from the delta has no attributes, no update request is sent.
        if (!toscaObject.getAttributes().isEmpty()) {
            gateway.updateObject(artifactDelta, toscaObject);
        }
    }

    private void updateTestSteps(ArtifactDelta artifactDelta) {
        // The check is on the artifact's schema, not on the changed fields, so the test step
        // update runs for every artifact whose schema has test steps, whether or not they changed.
        if (artifactDelta.toArtifact().getSchema().hasField(TestManagementStandardFields.TEST_STEPS)) {
            new ToscaTestStepGateway(artifactDelta, client).update();
        }
    }

    private void move(ToscaGateway gateway, String workspaceId, ToscaObject toscaObject, ArtifactDelta artifactDelta) {
        // A move happens only when SUPER_REQUIREMENT is among the changed fields. A set link moves
        // the object under the fetched target. A cleared link moves it back under its requirement
        // set.
        if (artifactDelta.getChangedFields().contains(ToscaFields.SUPER_REQUIREMENT)) {
            ArtifactLink superRequirementLink = artifactDelta.toArtifact()
                    .getAttribute(ToscaFields.SUPER_REQUIREMENT);
            if (superRequirementLink != null) {
                ToscaObject superRequirementObject = retrieveObjectChecked(superRequirementLink.getTarget(),
                        workspaceId);
                gateway.moveObject(superRequirementObject, toscaObject);
            } else {
                ToscaObject requirementSet = new ToscaRequirementSetRetriever(client, workspaceId)
                        .getRequirementSet(toscaObject);
                gateway.moveObject(requirementSet, toscaObject);
            }
        }
    }

    private ToscaObject retrieveObjectChecked(final ArtifactHandle artifactHandle, String workspaceId) {
        try {
            return new ToscaRetrieveToscaObjectOperation(client, workspaceId)
                    .retrieveObject(artifactHandle.getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID));
        } catch (ArtifactNotFoundException e) {
            throw new LinkedArtifactNotFoundException(artifactHandle, "Target not found", e);
        }
    }

}
