/*
 * Sends Remedy modification requests over SOAP for both field updates and workflow transitions.
 * Each public method resolves the Remedy type and id and converts its input into a list of
 * RemedyField values. It then hands that list to a shared path that prepends the Action and
 * task-id fields, builds an authenticated call to the type's service and runs the modification
 * request.
 */
package com.selvovo.connector.bmc.remedy.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.connector.bmc.remedy.convert.RemedyArtifactConverter;
import com.selvovo.connector.bmc.remedy.model.soap.AuthenticationInfoHeader;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import java.util.List;

/**
 * Helper for Remedy updates and transitions over SOAP. Converts the artifact values to Remedy fields and sends
 * them with a modification request.
 */
public class RemedyUpdateHandler {

    private final SoapClient client;
    private final ArtifactRepository repository;
    private final ArtifactService service;

    /**
     * The repository comes from the service, so later URLs and auth headers follow that service's
     * repository.
     */
    public RemedyUpdateHandler(SoapClient client, ArtifactService service) {
        this.client = client;
        this.service = service;
        repository = service.getRepository();
    }

    /**
     * The converter receives the delta along with the artifact, so the fields it sends can depend
     * on what changed.
     */
    public void performUpdate(ArtifactDelta artifactDelta) {
        Artifact artifact = artifactDelta.toArtifact();
        RemedySoapType type = RemedySoapType.getType(artifact);
        String id = artifact.getAttributeChecked(RemedyArtifactFields.ID);
        List<RemedyField> remedyFields = new RemedyArtifactConverter(service).convertToRemedyFields(artifact,
                type.soapNs(), artifactDelta);
        executeCall(remedyFields, type, id);
    }

    /**
     * A transition needs only the handle's type and id plus the transition itself, not a full
     * artifact.
     */
    public void performTransition(ArtifactHandle artifactHandle, Transition transition) {
        RemedySoapType type = RemedySoapType.getType(artifactHandle);
        String id = artifactHandle.getAttributeChecked(RemedyArtifactFields.ID);
        List<RemedyField> remedyFields = new RemedyArtifactConverter(service).convertTransitionToRemedyFields(
                transition, type.soapNs());
        executeCall(remedyFields, type, id);
    }

    /**
     * The response is read as a plain SoapBody and nothing from it is returned.
     */
    private void executeCall(List<RemedyField> remedyFields, RemedySoapType type, String id) {
        addSpecialSoapParams(remedyFields, type, id);
        SoapRequest call = createCall(type);
        call.execute(SoapBody.class, type.modification().request(remedyFields));
    }

    /**
     * This inserts into the converter's list in place, so that list must be mutable.
     */
    private void addSpecialSoapParams(List<RemedyField> remedyFields, RemedySoapType type, String id) {
        // The empty Action and the task id are put first in the request fields
        remedyFields.add(0, new RemedyField("Action", type.soapNs(), ""));
        // Index 1 is used because Action was just put at 0. For example, [A, B] becomes
        // [Action="", taskId=id, A, B].
        remedyFields.add(1, new RemedyField(type.modificationTaskId(), type.soapNs(), id));
    }

    private SoapRequest createCall(RemedySoapType type) {
        SoapRequest call = client.createCall(RemedyUrl.urlForSoap(repository, type.soapService()));
        call.soapHeader(new AuthenticationInfoHeader(repository));
        // The modification action is used here, unlike the querying action used on retrieval.
        call.soapAction(type.modification().soapAction());
        return call;
    }

}
