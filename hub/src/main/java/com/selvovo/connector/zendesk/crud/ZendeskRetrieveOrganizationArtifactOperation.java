/*
 * Builds an organization artifact from a single GET of /organizations/{id}.json. The id from the
 * handle selects the organization, and a response without an organization body fails with a
 * NullPointerException. The working copy is typed as Organization, and the organization's id,
 * name, notes and update time are copied into it through the injected conversions. There are no
 * linked users, comments or paging, so the artifact's content comes from that one response.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsOrganizationArtifact;
import com.selvovo.connector.zendesk.model.ZendeskOrganization;
import com.selvovo.connector.zendesk.model.ZendeskOrganizationResponse;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;
import com.selvovo.connector.zendesk.schema.ZendeskFields;
import com.selvovo.connector.zendesk.schema.ZendeskOrganizationFields;

import javax.inject.Inject;

@ConditionalOperation(ZendeskIsOrganizationArtifact.class)
public class ZendeskRetrieveOrganizationArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) {
        final Long id = handle.getAttributeChecked(ZendeskFieldTemplates.ID);

        // The {id} placeholder is filled from the array; for example, id 42 requests
        // /organizations/42.json.
        final RestRequest getOrganizationRequest = restClient.createGet("/organizations/{id}.json", new Object[] { id });
        final ZendeskOrganizationResponse orgResponse = getOrganizationRequest.execute(ZendeskOrganizationResponse.class)
                .getPayload();
        final ZendeskOrganization organization = Preconditions.checkNotNull(orgResponse.getOrganization());

        final ArtifactSchemaScope scope = newArtifactSchemaScope();
        // The type is set on the scope before the working copy is built from it.
        scope.setAttribute(ArtifactFields.TYPE, ZendeskType.Organization.toValueWithLabel());
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);

        final ToEntityValueConversion workingCopyConversion = conversions.forEntity((MutableEntity) workingCopy);

        // The same id fills both the connector's ID field and the generic FORMATTED_ID, so the
        // displayed id is the numeric organization id.
        workingCopyConversion.convert(organization.getId()).applyTo(ZendeskOrganizationFields.ID);
        workingCopyConversion.convert(organization.getId()).applyTo(ArtifactFields.FORMATTED_ID);
        workingCopyConversion.convert(organization.getName()).applyTo(ZendeskOrganizationFields.NAME);
        workingCopyConversion.convert(organization.getNotes()).applyTo(ZendeskOrganizationFields.NOTES);
        // The update time is written to both UPDATED and REVISION, so the revision changes exactly
        // when the last-update time changes.
        workingCopyConversion.convert(organization.getUpdated()).applyTo(ZendeskFields.UPDATED);
        workingCopyConversion.convert(organization.getUpdated()).applyTo(ZendeskFields.REVISION);

        return workingCopy.toArtifact();

    }

}
