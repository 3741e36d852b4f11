/*
 * Shared base for full-artifact searches over releases. Subclasses pass a fetched release to
 * workingCopySupplier and get back a lazy supplier. When called, it builds a schema scope with the
 * release type applied to TYPE and a handle carrying the release id. The injected conversions and
 * REST client are shared with subclasses.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.SearchFullArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseRelease;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactHandleSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;

import java.util.function.Supplier;

import javax.inject.Inject;

public abstract class XlReleaseAbstractSearchOperation extends SearchFullArtifactOperation {

	/**
	 * The conversion service used to write release values onto scopes and handles, and by
	 * subclasses when converting releases.
	 */
	@Inject
	protected Conversions conversions;
	@Inject
	protected RestClient client;

	/**
	 * Building is deferred until get() is called, and each call creates a fresh scope, handle and
	 * working copy.
	 */
	protected Supplier<ArtifactWorkingCopy> workingCopySupplier(XlReleaseRelease release) {
		return () -> createWorkingCopy(release);
	}

	/**
	 * The type is converted onto the scope before the working copy is created, so the copy sees
	 * the release type.
	 */
	private ArtifactWorkingCopy createWorkingCopy(XlReleaseRelease release) {
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		conversions.forEntity(scope).convert(release.getType()).applyTo(XlReleaseArtifactSchema.TYPE);
		return newArtifactWorkingCopy(scope, toHandle(release));
	}

	/**
	 * The handle identifies the artifact by the release id alone.
	 */
	private ArtifactHandle toHandle(XlReleaseRelease response) {
		ArtifactHandleBuilder handle = newHandleBuilder();
		conversions.forEntity(handle).convert(response.getId()).applyTo(XlReleaseArtifactHandleSchema.ID);
		return handle.create();
	}
}
