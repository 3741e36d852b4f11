/*
 * Checks that every target of a changed custom link field exists in Targetprocess. Multi-valued
 * link fields are checked first, using only the newly added links from the delta. Single link
 * fields follow, using the value the resulting artifact holds. Each target is fetched with a GET
 * on its type path and id, and a not-found answer is rethrown as
 * `LinkedArtifactNotFoundException`.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import java.util.List;

public class TargetprocessCustomLinkVerifier {
    private final RestClient client;

    public TargetprocessCustomLinkVerifier(RestClient client) {
        this.client = client;
    }

    public void checkCustomLinks(ArtifactDelta artifactDelta) {
        checkMultiLinks(artifactDelta);
        checkSingleLinks(artifactDelta);
    }

    private void checkMultiLinks(ArtifactDelta artifactDelta) {
        // `componentType` selects fields whose values are lists of links, as opposed to `type` in
        // `checkSingleLinks`.
        FieldIterable.from(artifactDelta.getChangedFields())
                .filter(TargetprocessUtils.customField())
                .componentType(ArtifactLink.class)
                .stream()
                .forEach(field -> checkMultiLink(artifactDelta, field));
    }

    private void checkMultiLink(ArtifactDelta artifactDelta, Field<List<ArtifactLink>> field) {
        ArtifactLinksDelta artifactLinksDelta = artifactDelta.getArtifactLinksDelta(field);
        // Only links added by this change are fetched; links the artifact already had are not
        // checked again.
        List<ArtifactLink> newValues = artifactLinksDelta.getNewValues();
        for (ArtifactLink artifactLink : newValues) {
            checkLink(artifactLink);
        }
    }

    private void checkSingleLinks(ArtifactDelta artifactDelta) {
        FieldIterable.from(artifactDelta.getChangedFields())
                .filter(TargetprocessUtils.customField())
                .type(ArtifactLink.class)
                .stream()
                .forEach(field -> checkSingleLink(artifactDelta, field));
    }

    private void checkSingleLink(ArtifactDelta artifactDelta, Field<ArtifactLink> field) {
        // The value comes from the artifact as it would look after the change; null means the link
        // was cleared, so there is nothing to check.
        ArtifactLink artifactLink = artifactDelta.toArtifact().getAttribute(field);
        if (artifactLink != null) {
            checkLink(artifactLink);
        }
    }

    private void checkLink(ArtifactLink artifactLink) {
        try {
            // The fetched entity is discarded; the request only serves to prove that the target
            // exists.
            getAssignableEntity(artifactLink.getTarget());
        } catch (ArtifactNotFoundException e) {
            // Keeps the original message and cause, so callers can tell a missing link target from
            // a missing artifact.
            throw new LinkedArtifactNotFoundException(e.getMessage(), e);
        }
    }

    private TargetprocessAssignableEntity getAssignableEntity(ArtifactHandle targetHandle) {
        Long id = targetHandle.getAttributeChecked(TargetprocessFields.ID);
        // The `TYPE_PATH` property of the handle's type option supplies the REST collection
        // segment.
        String typePath = targetHandle.getAttributeChecked(TargetprocessArtifactHandleSchema.TYPE)
                .getProperty("TYPE_PATH");
        // For type path "Bugs" and id 15 the request goes to `/Bugs/15?include=[Id,Name]`.
        String url = UriUtil.replaceUriVariables("/{typePath}/{id}?include=[Id,Name]", typePath, id);
        return client.createGet(url)
                .execute(TargetprocessAssignableEntity.class)
                .getPayload();
    }
}
