/*
 * Creates an artifact through the SOAP API. The artifact's type selects the creation service, SOAP
 * action, namespace, request and response classes. The request carries the converter's fields plus
 * type-specific leading parameters. The returned ID and the type label become the new artifact's
 * handle. Work orders name the customer from the artifact. Every other type names the requesting
 * user, looked up by login ID.
 */
package com.selvovo.connector.bmc.remedy.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.convert.RemedyArtifactConverter;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.AuthenticationInfoHeader;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonSchema;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import java.util.List;

import javax.inject.Inject;

/**
 * Used only when the RemedyUseSoapApi condition holds; the client, repository and service are
 * injected.
 */
@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    private SoapClient soapClient;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactService service;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta artifactDelta) {
        // Fetch relevant fields from Artifact
        Artifact artifact = artifactDelta.toArtifact();
        // The label value is kept for the handle, while the RemedySoapType derived from it drives
        // the SOAP details.
        ValueWithLabel typeOpt = artifact.getAttributeChecked(RemedyArtifactFields.TYPE);
        RemedySoapType type = RemedySoapType.getType(typeOpt);

        SoapRequest call = createCall(type);

        // Both the request body and the expected response class come from the same creation
        // descriptor, so they always match the type.
        SoapResponse<? extends AbstractCreateResponse> response = call.execute(type.creation().responseClass(),
                type.creation().request(getRemedyFields(artifact)));
        // Convert response into a handle
        return convertToHandle(response.getBody(), typeOpt);
    }

    /**
     * The call targets the type's creation service URL, carries an authentication header built
     * from the repository, and sets the creation SOAP action.
     */
    private SoapRequest createCall(RemedySoapType type) {
        SoapRequest call = soapClient.createCall(RemedyUrl.urlForSoap(repository, type.soapCreationService()));
        call.soapHeader(new AuthenticationInfoHeader(repository));
        call.soapAction(type.creation().soapAction());
        return call;
    }

    /**
     * The type is resolved again from the artifact itself. The special parameters go in front of
     * the converted fields, all in the type's creation namespace.
     */
    private List<RemedyField> getRemedyFields(Artifact artifact) {
        RemedySoapType type = RemedySoapType.getType(artifact);
        List<RemedyField> remedyFields = new RemedyArtifactConverter(service).convertToRemedyFields(artifact,
                type.soapCreationNs());

        // Add special params needed for the soap implementation
        if (RemedySoapType.WORK_ORDER.equals(type)) {
            addWorkOrderParams(remedyFields, artifact);
        } else {
            addSpecialSoapParams(remedyFields, type);
        }
        return remedyFields;
    }

    /**
     * Inserting at indices 0 to 4 places Action, First_Name, Last_Name, Person_ID and the status
     * field, in that order, ahead of all converted fields. The status starts at the type's initial
     * status.
     */
    private void addSpecialSoapParams(List<RemedyField> remedyFields, RemedySoapType type) {
        Person author = getAuthorChecked();
        remedyFields.add(0, new RemedyField("Action", type.soapCreationNs(), type.creationActionKeyword()));
        remedyFields.add(1, new RemedyField("First_Name", type.soapCreationNs(), author
                .getAttributeChecked(RemedyPersonSchema.FIRST_NAME)));
        remedyFields.add(2, new RemedyField("Last_Name", type.soapCreationNs(), author
                .getAttributeChecked(RemedyPersonSchema.LAST_NAME)));
        remedyFields.add(3, new RemedyField("Person_ID", type.soapCreationNs(), author
                .getAttributeChecked(RemedyPersonSchema.INTERNAL_ID)));
        remedyFields.add(4, new RemedyField(type.statusFieldId(), type.soapCreationNs(), type.initialStatus()));
    }

    /**
     * Looks up the requesting user by login ID. A PersonNotFoundException becomes an
     * AuthenticationFailedException saying "Username is invalid". A null user name makes
     * checkNotNull throw NullPointerException before the lookup.
     */
    private Person getAuthorChecked() {
        PersonSearchScope personScope = service.newPersonSearchScopeBuilder().create();
        PersonHandle handle = null;
        try {
            // Find authenticated user in our internal ID system
            handle = service.retrievePersonHandle(personScope, RemedyPersonSchema.LOGIN_ID,
                    Preconditions.checkNotNull(RemedyCommentAndAttachmentHelper.getRequestorUserName(repository)));
        } catch (PersonNotFoundException e) {
            throw new AuthenticationFailedException("Username is invalid", e);
        }

        return service.retrievePerson(handle);
    }

    /**
     * Work orders take Action, empty first and last names and the initial status at indices 0 to
     * 3. The customer's ID and names are appended at the end instead of placed in front, and no
     * author lookup is done.
     */
    private void addWorkOrderParams(List<RemedyField> remedyFields, Artifact artifact) {
        remedyFields.add(0, new RemedyField("Action", RemedySoapType.WORK_ORDER.soapCreationNs(),
                RemedySoapType.WORK_ORDER.creationActionKeyword()));
        remedyFields.add(1, new RemedyField("First_Name", RemedySoapType.WORK_ORDER.soapCreationNs(), ""));
        remedyFields.add(2, new RemedyField("Last_Name", RemedySoapType.WORK_ORDER.soapCreationNs(), ""));
        remedyFields.add(3, new RemedyField(RemedySoapType.WORK_ORDER.statusFieldId(),
                RemedySoapType.WORK_ORDER.soapCreationNs(), RemedySoapType.WORK_ORDER.initialStatus()));

        Person customer = getCustomer(artifact);
        remedyFields.add(new RemedyField("Customer_Person_ID", RemedySoapType.WORK_ORDER.soapCreationNs(), customer
                .getAttributeChecked(RemedyPersonSchema.INTERNAL_ID)));
        remedyFields.add(new RemedyField("Customer_First_Name", RemedySoapType.WORK_ORDER.soapCreationNs(), customer
                .getAttributeChecked(RemedyPersonSchema.FIRST_NAME)));
        remedyFields.add(new RemedyField("Customer_Last_Name", RemedySoapType.WORK_ORDER.soapCreationNs(), customer
                .getAttributeChecked(RemedyPersonSchema.LAST_NAME)));
    }

    /**
     * The customer comes from the artifact's CUSTOMER attribute, resolved to a full person record.
     */
    private Person getCustomer(Artifact artifact) {
        PersonHandle handle = artifact.getAttributeChecked(RemedyArtifactFields.CUSTOMER);
        return service.retrievePerson(handle);
    }

    /**
     * The handle holds only the type label passed in and the ID returned by the service.
     */
    private ArtifactHandle convertToHandle(AbstractCreateResponse response, ValueWithLabel type) {
        ArtifactHandleBuilder handleBuilder = newHandleBuilder();
        handleBuilder.setAttribute(RemedyArtifactFields.TYPE, type);
        handleBuilder.setAttribute(RemedyArtifactFields.ID, response.getId());
        return handleBuilder.create();
    }
}
