/*
 * Applies a links delta to one source entity over SOAP: one remove-association request per removed
 * link, then one add-association request per new link. Each request pairs the source type and id
 * with the target's type id and formatted id, read from the link's target handle. A removal
 * rejected with a duplicate-key exception is retried once after a one-second pause. Calls run one
 * at a time, so an exception stops the loop and leaves earlier changes in place.
 */
package com.selvovo.connector.planview.ppmpro.crud;

import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.PpmProAssociationDoesNotExistException;
import com.selvovo.connector.planview.ppmpro.PpmProDuplicateKeyException;
import com.selvovo.connector.planview.ppmpro.model.PpmProAddBasicAssociationRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProAddBasicAssociationResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProRemoveBasicAssociationRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProRemoveBasicAssociationResponse;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;

import java.util.List;

public class PpmProAssociationUpdater {

    private final SoapClient soapClient;

    public PpmProAssociationUpdater(SoapClient soapClient) {
        this.soapClient = soapClient;
    }

    /**
     * All removals run before any addition, each list in its own order; an empty delta makes no
     * calls.
     */
    public void updateAssociations(String entityTypeId, String entityId, ArtifactLinksDelta artifactLinksDelta) {

        List<ArtifactLink> linksToRemove = artifactLinksDelta.getRemovedValues();
        for (ArtifactLink linkToRemove : linksToRemove) {
            removeLink(entityTypeId, entityId, linkToRemove);
        }

        List<ArtifactLink> linksToAdd = artifactLinksDelta.getNewValues();
        for (ArtifactLink linkToAdd : linksToAdd) {
            addLink(entityTypeId, entityId, linkToAdd);
        }
    }

    private void removeLink(String sourceTypeId, String sourceId, ArtifactLink linkToRemove) {
        String targetTypeId = getTargetTypeId(linkToRemove);
        String targetId = getTargetId(linkToRemove);

        PpmProRemoveBasicAssociationRequest payload = new PpmProRemoveBasicAssociationRequest(sourceTypeId, sourceId,
                targetTypeId, targetId);
        // Only a duplicate-key failure is caught here; any other exception, including a missing
        // association on this first attempt, propagates to the caller.
        try {
            soapClient.doCall(PpmProRemoveBasicAssociationResponse.class, payload);
        } catch (PpmProDuplicateKeyException e) {
            // In this case, wait for a small amount of time, and attempt the operation again.
            waitBeforeRetryingLinkRemoval(payload);
        }
    }

    /**
     * Makes exactly one more attempt: a second duplicate-key failure is not caught and propagates,
     * while a missing association is treated as already removed.
     */
    private void waitBeforeRetryingLinkRemoval(PpmProRemoveBasicAssociationRequest payload) {
        try {
            // If the sleep is interrupted, the exception goes to handleInterruptedException, and
            // the retry below runs only if that call returns normally.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            ConnectorInterruptedException.handleInterruptedException(e);
        }
        try {
            soapClient.doCall(PpmProRemoveBasicAssociationResponse.class, payload);
        } catch (PpmProAssociationDoesNotExistException e) {
            // Ignored, as the association may no longer exist.
        }
    }

    /**
     * Unlike removal, adding has no retry and catches nothing, so any failure from the add call
     * propagates.
     */
    private void addLink(String sourceTypeId, String sourceId, ArtifactLink linkToAdd) {
        String targetTypeId = getTargetTypeId(linkToAdd);
        String targetId = getTargetId(linkToAdd);

        PpmProAddBasicAssociationRequest payload = new PpmProAddBasicAssociationRequest(sourceTypeId, sourceId,
                targetTypeId, targetId);
        soapClient.doCall(PpmProAddBasicAssociationResponse.class, payload);
    }

    private String getTargetTypeId(ArtifactLink link) {
        return link.getTarget().getAttributeChecked(PpmProArtifactHandleSchema.TYPE).getId();
    }

    private String getTargetId(ArtifactLink link) {
        return link.getTarget().getAttributeChecked(PpmProArtifactHandleSchema.FORMATTED_ID);
    }

}
