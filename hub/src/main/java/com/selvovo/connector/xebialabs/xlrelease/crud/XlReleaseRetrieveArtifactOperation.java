/*
 * Loads a release by GET on the releases path and converts it into an artifact through the release
 * converter. The converter gets a supplier instead of a ready working copy. Each time it calls
 * that supplier, a new working copy is built whose schema scope is keyed by the release's type.
 */
package com.selvovo.connector.xebialabs.xlrelease.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.xebialabs.xlrelease.convert.XlReleaseReleaseConverter;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseRelease;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;

import java.util.function.Supplier;

import javax.inject.Inject;

public class XlReleaseRetrieveArtifactOperation extends RetrieveArtifactOperation {

    @Inject
    private Conversions conversions;

    @Inject
    private RestClient client;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        XlReleaseRelease release = client.doGet("/releases/{#id}", XlReleaseRelease.class);
        return new XlReleaseReleaseConverter(release).convert(workingCopySupplier(release), conversions).toArtifact();
    }

    private Supplier<ArtifactWorkingCopy> workingCopySupplier(XlReleaseRelease release) {
        return () -> createWorkingCopy(release);
    }

    /**
     * A new schema scope is made per call and its type field is set from the release type before
     * wrapping, so the schema follows the release type.
     */
    private ArtifactWorkingCopy createWorkingCopy(XlReleaseRelease release) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        conversions.forEntity(scope).convert(release.getType()).applyTo(XlReleaseArtifactSchema.TYPE);
        return newArtifactWorkingCopy(scope);
    }

}
