/*
 * Sends the changes in an artifact delta to Jira Align as a PATCH of the item addressed by the
 * delta's id. The delta is converted into a list of update components that forms the request body.
 * No response body is read.
 */
package com.selvovo.connector.atlassian.jiraalign.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.atlassian.jiraalign.convert.values.JiraAlignUpdateModelConverter;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignUpdateComponent;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactHandleSchema;

import java.util.List;
import java.util.regex.Pattern;

public class JiraAlignUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
        List<JiraAlignUpdateComponent> payload = createPayload(delta, conversions.forEntity(delta));
        client.createPatch("/{#endpoint}/{id}", getIdChecked(delta)).execute(Void.class, payload);
    }

    private String getIdChecked(ArtifactDelta delta) {
        String artifactId = delta.toArtifact().getAttributeChecked(JiraAlignArtifactHandleSchema.ID);
        // Pattern.matches needs the whole string to be digits. For example, "1234" passes, while
        // "12a" or an empty id throws ArtifactNotFoundException, so such an id is never put into
        // the request path.
        if (!Pattern.matches("[0-9]+", artifactId)) {
            throw new ArtifactNotFoundException();
        }
        return artifactId;
    }

    private List<JiraAlignUpdateComponent> createPayload(ArtifactDelta artifactDelta,
            ToModelValueConversion conversion) {
        return new JiraAlignUpdateModelConverter(conversion, artifactDelta).convert();
    }
}
