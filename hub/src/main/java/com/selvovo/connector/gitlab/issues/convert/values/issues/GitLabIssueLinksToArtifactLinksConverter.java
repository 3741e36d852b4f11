/*
 * Converts between GitLab issue links and artifact links in both directions. When reading, it
 * resolves the link's project id to a project option, builds an issue handle from that project and
 * the iid, and stores the GitLab link id on the new link. When writing, it builds a create-link
 * request from the target's project id and IID and the field's identity.
 */
package com.selvovo.connector.gitlab.issues.convert.values.issues;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.convert.GitLabArtifactHandleBuilder;
import com.selvovo.connector.gitlab.issues.model.GitLabCreateIssueLinkRequest;
import com.selvovo.connector.gitlab.issues.model.GitLabIssueLink;
import com.selvovo.connector.gitlab.issues.options.GitLabListArtifactTypesOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabIssueLinksToArtifactLinksConverter implements ToEntityValueConverter<GitLabIssueLink, ArtifactLink>,
        ToModelValueConverter<ArtifactLink, GitLabCreateIssueLinkRequest> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactLinkBuilder linkBuilder;

    @Inject
    private ArtifactOptionsProvider optionProvider;

    @Override
    public @Nullable ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, GitLabIssueLink value) {
        // The type is set on the shared handle builder first because the project options lookup
        // below is given that same builder.
        handleBuilder.setAttribute(ArtifactFields.TYPE, GitLabListArtifactTypesOperation.ISSUE);
        // getOrCreateById takes the project id as a string, e.g. project 42 is looked up as "42".
        // It returns the matching project option or creates one for that id.
        ValueWithLabel project = optionProvider.getOptions(handleBuilder,
                handleBuilder.getSchema().getFieldChecked(ArtifactFields.PROJECT))
                .getOrCreateById(value.getProjectId().toString());

        // The handle's id is the issue's iid, not its global id, and its type is always issue.
        ArtifactHandle handle = new GitLabArtifactHandleBuilder(handleBuilder)
                .withId(value.getIid())
                .withProject(project)
                .withType(GitLabListArtifactTypesOperation.ISSUE).build();

        // The GitLab link id is stored as a string in the link's ID attribute.
        return linkBuilder.target(handle).setAttribute(ArtifactLinkFields.ID, value.getLinkId().toString()).create();
    }

    @Override
    public @Nullable GitLabCreateIssueLinkRequest toModelValue(Entity entity, Field<ArtifactLink> field,
            ArtifactLink value) {
        ArtifactHandle target = value.getTarget();
        // The project id is read with getAttributeChecked, the IID with getAttribute, and
        // field.getIdentity() is passed as the third argument, so the link field being written
        // supplies that part of the request.
        return new GitLabCreateIssueLinkRequest(target.getAttributeChecked(ArtifactFields.PROJECT).getId(),
                target.getAttribute(GitLabFieldTemplates.IID),
                field.getIdentity());
    }
}
