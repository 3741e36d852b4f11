/*
 * Pushes an artifact's web-link changes to the Jama REST API. update looks up the links field in
 * the artifact's schema, reads the added and removed links from the delta, posts each added link
 * to the item's links endpoint and then deletes each removed link by its id. Additions are always
 * sent before removals, one request per link.
 */
package com.selvovo.connector.jama.crud.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.WebLinksDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.jama.model.rest.JamaRestMetaResponse;
import com.selvovo.connector.jama.model.rest.JamaWebLink;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.rest.JamaWebLinkSchema;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestWebLinksUpdater {

    private final RestClient client;

    private final ToModelValueConversion conversion;

    public JamaRestWebLinksUpdater(final RestClient client, final ToModelValueConversion conversion) {
        this.client = client;
        this.conversion = conversion;
    }

    public void update(final ArtifactDelta artifactDelta) {
        final Artifact artifact = artifactDelta.toArtifact();
        final Field<List<WebLink>> webLinksField = artifact.getSchema().getField(JamaFieldTemplates.LINKS);
        // A schema without the links field ends the update here, so no REST call is made.
        if (webLinksField == null) {
            return;
        }
        final WebLinksDelta delta = artifactDelta.getWebLinksDelta(webLinksField);

        // The new values are converted into JamaWebLink request bodies before posting.
        conversion.convert(webLinksField, delta.getNewValues()).toListOf(JamaWebLink.class)
                .forEach(this::addLinkToItem);

        for (final WebLink link : delta.getRemovedValues()) {
            removeLinkFromItem(link.getAttribute(JamaWebLinkSchema.ID));
        }
    }

    private void addLinkToItem(final JamaWebLink linkToAdd) {
        client.doPost("{#base}/items/{#$id}/links", JamaRestMetaResponse.class, linkToAdd);
    }

    @VisibleForTesting
    void removeLinkFromItem(final @Nullable String linkToRemove) {
        // A removed link with a null or empty id is skipped, so no delete request is sent for it.
        if (!Strings.isNullOrEmpty(linkToRemove)) {
            client.createDelete(UriUtil.replacePathSegments("{#base}/items/{#$id}/links/{linkid}", linkToRemove))
                    .execute(Void.class);
        }
    }
}
