/*
 * Writes an edited artifact back to iRise. The artifact's type picks the path. For a chapter, only
 * a change to NAME causes a content update; the payload reuses the chapter's current properties
 * and type. For a requirement, the current record is fetched and passed with the artifact and
 * delta to a builder factory. The update payload is sent only when something besides COMMENTS
 * changed, and new comments are created after that step.
 */
package com.selvovo.connector.irise.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.model.IRiseChapterContent;
import com.selvovo.connector.irise.model.IRiseRequirement;
import com.selvovo.connector.irise.model.IRiseUpdateRequirement;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

// It is not only the Artifact that we update but also comments.
public class IRiseUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private ArtifactService service;

    @Inject
    private Conversions conversions;

    @Override
    protected void updateArtifact(ArtifactDelta artifactDelta) {
        // The artifact view of the delta supplies project, type and the values that the conversion
        // reads.
        Artifact artifact = artifactDelta.toArtifact();
        ValueWithLabel project = artifact.getAttributeChecked(IRiseFields.PROJECT);
        ValueWithLabel type = artifact.getAttributeChecked(IRiseFields.TYPE);
        ToModelValueConversion conversion = conversions.forEntity(artifact);
        // Any type other than chapter takes the requirement path.
        if (type.equals(IRiseListTypeOptionsOperation.CHAPTER)) {
            updateChapter(artifactDelta, project, conversion);
        } else {
            updateRequirement(artifact, artifactDelta, project, conversion);
        }
    }

    private void updateChapter(ArtifactDelta delta, ValueWithLabel project, ToModelValueConversion conversion) {
        // Changes to chapter fields other than NAME are not sent to iRise.
        if (delta.getChangedFields().contains(IRiseFields.NAME)) {
            IRiseChapterContent payload = fromArtifactToChapterContent(project, conversion);
            // The content id names the iRise resource to update; a missing value fails with
            // NullPointerException before any request.
            String contentId = Preconditions.checkNotNull(conversion.convertValueOf(IRiseFields.CONTENT_ID).to(String.class));
            new IRiseClient(client).updateChapterContent(project, contentId, payload);
        }
    }

    private IRiseChapterContent fromArtifactToChapterContent(ValueWithLabel project, ToModelValueConversion conversion) {
        String key = Preconditions.checkNotNull(conversion.convertValueOf(IRiseFields.KEY).to(String.class));
        // Re-fetches the chapter so its existing properties and chapter type are kept; only name
        // and style id come from the artifact.
        IRiseChapterContent content = Preconditions.checkNotNull(new IRiseClient(client).getChapter(project, key).getContent());
        Map<String, Object> properties = content.getProperties();
        String name = Preconditions.checkNotNull(conversion.convertValueOf(IRiseFields.NAME).to(String.class));
        // STYLE_ID must be present on the artifact, otherwise building the payload fails.
        String styleId = Preconditions.checkNotNull(conversion.convertValueOf(IRiseFields.STYLE_ID).to(String.class));
        String type = Preconditions.checkNotNull(content.getChapterType());
        return new IRiseChapterContent(name, styleId, type, properties);
    }

    private void updateRequirement(Artifact artifact, ArtifactDelta delta, ValueWithLabel project, ToModelValueConversion conversion) {
        String key = conversion.convertValueOf(IRiseFields.KEY).to(String.class);

        // Without a key the requirement cannot be addressed, so the update stops with
        // ConnectorException.
        if (key == null) {
            throw new ConnectorException("Unable to update requirement without a key.");
        } else {
            IRiseClient iRiseClient = new IRiseClient(client);

            // Built before the update but used only after it, so if the requirement update throws,
            // no comments are posted.
            IRiseCommentCreator commentCreator = new IRiseCommentCreator(client, service, conversions, project, key, delta.getCommentsDelta());

            ArtifactHandle handle = delta.toArtifact().toHandle();
            // The current server record is what the builder factory starts from when creating the
            // update payload.
            IRiseRequirement originalRequirement = iRiseClient.getRequirementByArtifactHandle(handle);
            IRiseUpdateRequirementBuilderFactory builderFactory = new IRiseUpdateRequirementBuilderFactory(artifact, delta,
                    conversion);

            updateRequirementIfChanged(delta, project, key, iRiseClient, originalRequirement, builderFactory);

            commentCreator.createComments();
        }
    }

    /**
     * If the only change was to comments, then no attempt is made
     * to update the requirement itself.
     */
    @VisibleForTesting
    void updateRequirementIfChanged(ArtifactDelta delta, ValueWithLabel project, String key, IRiseClient iRiseClient,
            IRiseRequirement originalRequirement, IRiseUpdateRequirementBuilderFactory builderFactory) {
        // When only COMMENTS changed, no requirement request is sent at all.
        if (!onlyCommentsChanged(delta)) {
            // The builder starts from the current server record; the factory was built from the
            // artifact, delta and conversion.
            IRiseUpdateRequirement.IRiseUpdateRequirementBuilder builder = builderFactory.createUpdateRequirementBuilderWithOriginalRequirement(originalRequirement);
            IRiseUpdateRequirement payload = builder.build();
            iRiseClient.updateRequirement(project, key, payload);
        }
    }

    /**
     * Return true if the only change in the artifact is to COMMENTS.
     */
    private boolean onlyCommentsChanged(ArtifactDelta delta) {
        final Set<Field<?>> changedFields = delta.getChangedFields();
        // Changed fields {COMMENTS} give true; {COMMENTS, NAME} and an empty set give false, so an
        // empty delta still sends an update.
        final boolean onlyCommentsChanged = changedFields.contains(IRiseFields.COMMENTS) && (changedFields.size() == 1);
        return onlyCommentsChanged;
    }
}
