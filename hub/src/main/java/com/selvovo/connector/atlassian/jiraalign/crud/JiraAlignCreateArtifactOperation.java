/*
 * Creates a Jira Align item from an artifact delta and returns a handle to it. The delta is
 * converted into a JiraAlignItem payload and POSTed to the endpoint, and the server's response
 * supplies the id for the handle. The artifact type is copied from the delta, not from the
 * response.
 */
package com.selvovo.connector.atlassian.jiraalign.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.convert.values.JiraAlignCreateModelConverter;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactHandleSchema;

public class JiraAlignCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    Conversions conversions;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        // The item must be created before the handle is built, because the id only exists once the
        // server has answered.
        JiraAlignItem item = createItem(getPayload(delta));
        return toHandle(item, getType(delta));
    }

    private JiraAlignItem getPayload(ArtifactDelta delta) {
        return new JiraAlignCreateModelConverter(conversions.forEntity(delta), delta).convert();
    }

    private JiraAlignItem createItem(JiraAlignItem item) {
        return client.createPost("/{#endpoint}").execute(JiraAlignItem.class, item).getPayload();
    }

    private ValueWithLabel getType(ArtifactDelta delta) {
        return delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE);
    }

    private ArtifactHandle toHandle(JiraAlignItem artifact, ValueWithLabel type) {
        ArtifactHandleBuilder handle = newHandleBuilder();
        // getIdChecked throws if the response carries no id, so a create that returns no
        // identifier fails instead of yielding a handle without an id.
        conversions.forEntity(handle).convert(artifact.getIdChecked()).applyTo(JiraAlignArtifactHandleSchema.ID);
        // The type comes from the delta passed in, since the create response is only used for its
        // id.
        conversions.forEntity(handle).convert(type).as(ValueWithLabel.class).applyTo(ArtifactFields.TYPE);
        return handle.create();
    }
}
