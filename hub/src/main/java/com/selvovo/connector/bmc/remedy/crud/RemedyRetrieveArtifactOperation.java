/*
 * Retrieves one Remedy artifact over SOAP. The type and id are read from the handle, the type's
 * SOAP service is queried, and the returned fields are converted into a working copy. The location
 * attribute is set only after conversion, because it may include the instance id found in the
 * fetched fields. Comments and attachments are then fetched into the same working copy, but only
 * when the field profile asks for at least one of them.
 */
package com.selvovo.connector.bmc.remedy.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.convert.RemedyArtifactConverter;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.AuthenticationInfoHeader;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Performs {@link Artifact} retrieval via the SOAP API.
 */
@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private SoapClient soapClient;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactService service;

    @Inject
    private ArtifactFieldProfile profile;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        ValueWithLabel type = handle.getAttributeChecked(RemedyArtifactFields.TYPE);
        String id = handle.getAttributeChecked(RemedyArtifactFields.ID);
        ArtifactWorkingCopy workingCopy = fetchArtifact(type, id);
        // The fetched working copy must exist before this call, since the instance id used in the
        // URL comes from its converted fields.
        workingCopy.setAttribute(RemedyArtifactFields.LOCATION,
                RemedyUrl.urlForArtifactLocation(repository, type, id, getInstanceIdIfExists(workingCopy)));
        // This check spares the extra fetcher round trips when the profile wants neither comments
        // nor attachments.
        if (shouldRetrieveCommentsOrAttachments()) {
            fetchCommentsAndAttachments(workingCopy);
        }
        return workingCopy.toArtifact();
    }

    private ArtifactWorkingCopy fetchArtifact(ValueWithLabel typeOpt, String id) {
        // The resolved SOAP type supplies everything type-specific for the call: service name,
        // SOAP action, response class and request body.
        RemedySoapType type = RemedySoapType.getType(typeOpt);
        SoapRequest call = soapClient.createCall(RemedyUrl.urlForSoap(repository, type.soapService()));
        // The authentication header is built from the repository for each request.
        call.soapHeader(new AuthenticationInfoHeader(repository));
        call.soapAction(type.querying().soapAction());
        // Only the response body is used, and its fields feed the converter.
        AbstractQueryResponse response = call.execute(type.querying().responseClass(), type.querying().request(id))
                .getBody();
        return convertToWorkingCopy(response, typeOpt);
    }

    private ArtifactWorkingCopy convertToWorkingCopy(AbstractQueryResponse response, ValueWithLabel typeOpt) {
        // The scope carries the type attribute, so the new working copy is created for that Remedy
        // type.
        ArtifactSchemaScope scope = newArtifactSchemaScope().setAttribute(RemedyArtifactFields.TYPE, typeOpt);
        return new RemedyArtifactConverter(service).convertToArtifact(response.getFields(),
                newArtifactWorkingCopy(scope));
    }

    @Nullable
    private String getInstanceIdIfExists(ArtifactWorkingCopy workingCopy) {
        // The schema is checked first, so types without an instance-id field yield null and the
        // location URL is built from type and id alone.
        if (workingCopy.getSchema().getField(RemedyArtifactFields.INSTANCE_ID_TEMPLATE) != null) {
            return workingCopy.getAttribute(RemedyArtifactFields.INSTANCE_ID_TEMPLATE);
        } else {
            return null;
        }
    }

    private boolean shouldRetrieveCommentsOrAttachments() {
        // Either flag alone is enough to start the fetch; the fetcher is given the profile to
        // decide which of the two it loads.
        return profile.shouldRetrieve(ArtifactFields.COMMENTS) || profile.shouldRetrieve(ArtifactFields.ATTACHMENTS);
    }

    private void fetchCommentsAndAttachments(ArtifactWorkingCopy workingCopy) {
        // The builder factories are passed as lambdas bound to this working copy, so the fetcher
        // can create comment and attachment builders for it whenever it needs them.
        RemedyCommentAndAttachmentFetcher remedyCommentAndAttachmentFetcher = new RemedyCommentAndAttachmentFetcher(
                soapClient,
                service,
                (() -> {
            return newAttachmentBuilder(workingCopy);
                }),
                (() -> {
            return newCommentBuilder(workingCopy);
                }));
        remedyCommentAndAttachmentFetcher.fetchCommentsAndAttachments(workingCopy, profile);
    }

}
