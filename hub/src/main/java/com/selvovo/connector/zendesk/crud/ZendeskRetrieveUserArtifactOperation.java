/*
 * Builds a user artifact from a GET of /users/{id}.json. Before building, checkDeleted rejects any
 * user that is inactive or permanently deleted with ArtifactNotFoundException. For a live user it
 * creates a working copy typed as User and copies these fields through the injected conversions:
 * id, name, alias, update time, role, email and the user's organization. A missing user body fails
 * with a NullPointerException before the deleted check runs.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsUserArtifact;
import com.selvovo.connector.zendesk.model.ZendeskOrganizationId;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.model.ZendeskUserResponse;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;
import com.selvovo.connector.zendesk.schema.ZendeskFields;
import com.selvovo.connector.zendesk.schema.ZendeskUserFields;

import javax.inject.Inject;

@ConditionalOperation(ZendeskIsUserArtifact.class)
public class ZendeskRetrieveUserArtifactOperation extends RetrieveArtifactOperation {
    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) {
        Long id = handle.getAttributeChecked(ZendeskFieldTemplates.ID);
        ZendeskUserResponse response = restClient.createGet("/users/{id}.json", new Object[] { id }).execute(
                ZendeskUserResponse.class).getPayload();
        final ZendeskUser user = Preconditions.checkNotNull(response.getUser());
        // Runs before any field is written, so a deleted user never yields a partial artifact.
        checkDeleted(user);

        final ArtifactSchemaScope scope = newArtifactSchemaScope();
        scope.setAttribute(ArtifactFields.TYPE, ZendeskType.User.toValueWithLabel());
        final ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        final ToEntityValueConversion conversion = conversions.forEntity((MutableEntity) workingCopy);
        // The id fills both ID and FORMATTED_ID, as in the organization operation.
        conversion.convert(user.getId()).applyTo(ZendeskUserFields.ID);
        conversion.convert(user.getId()).applyTo(ArtifactFields.FORMATTED_ID);
        conversion.convert(user.getName()).applyTo(ZendeskUserFields.NAME);
        conversion.convert(user.getAlias()).applyTo(ZendeskUserFields.ALIAS);
        // The update time doubles as the revision, so the revision changes whenever the user's
        // last-update time does.
        conversion.convert(user.getUpdated()).applyTo(ZendeskFields.UPDATED);
        conversion.convert(user.getUpdated()).applyTo(ZendeskFields.REVISION);
        // The organization id is stored as the default organization, as the typed id that the link
        // converter takes.
        Long organizationId = user.getOrganizationId();
        // A null organization id is passed through as null, not wrapped, so a user without an
        // organization gets an empty default organization.
        conversion.convert(organizationId == null ? null : new ZendeskOrganizationId(organizationId))
                .applyTo(ZendeskUserFields.DEFAULT_ORGANIZATION);
        conversion.convert(user.getRole()).applyTo(ZendeskUserFields.ROLE);
        conversion.convert(user.getEmail()).applyTo(ZendeskFieldTemplates.EMAIL);

        return workingCopy.toArtifact();
    }

    /**
     * The user passes only when active is true and permanently deleted is false. For example,
     * active=false with permanently deleted=false still throws, and so does active=true with
     * permanently deleted=true.
     */
    private void checkDeleted(ZendeskUser user) {
        if (user.isActive() && !user.isPermanentlyDeleted()) {
            return;
        }
        throw new ArtifactNotFoundException(String.format("User '%s' (%s) has been deleted", user.getName(),
                user.getId()));
    }

}
