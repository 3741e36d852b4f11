/*
 * Steps through search results for a partition, retrieving each full artifact until one is
 * acceptable or a limit is hit. Acceptance needs non-empty test steps when the schema has that
 * field and, if requested, membership in the partition. Connector errors during retrieval are
 * counted and skipped, except authentication ones, which are rethrown at once. The loader reads
 * the last retrieved artifact and the acceptance flag afterwards.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.authentication.AuthenticatorException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ProxyAuthenticationFailedException;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ExemplarArtifactVisitor extends PartialArtifactVisitor {
	/**
	 * With 5, the sixth unacceptable artifact finds the counter at 5 and makes accept return
	 * false, so at most six artifacts are retrieved.
	 */
	static final int DEFAULT_MAX_UNACCEPTABLE_ARTIFACTS = 5;

	/**
	 * Continue trying to get an exemplar artifact. But if we've failed this many times we throw an error.
	 */
	static final int MAX_ARTIFACT_RETRIEVE_FAILURES = 100;

	private final ArtifactService artifactService;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;
	/**
	 * Holds the most recently retrieved artifact, accepted or not; it stays null until a retrieval
	 * succeeds.
	 */
	private final AtomicReference<Artifact> artifactHolder = new AtomicReference<Artifact>();
	private final CollectionPartition partition;

	private final int maxUnacceptableArtifacts;
	private final boolean shouldValidateArtifactIsInPartitionScope;

	private int unacceptableArtifacts = 0;

	/**
	 * Counts retrieval errors over the whole visit; these do not add to the unacceptable count.
	 */
	private int failureCount = 0;
	/**
	 * Reflects only the latest retrieved artifact, which is also the one in the holder.
	 */
	private boolean acceptedArtifact = false;

	private final Logger logger;

	/**
	 * Visit at most {@value #DEFAULT_MAX_UNACCEPTABLE_ARTIFACTS} artifacts.
	 */
	ExemplarArtifactVisitor(ArtifactService artifactService,
			CollectionPartitionArtifactService collectionPartitionArtifactService, CollectionPartition partition,
			boolean validateArtifactIsInPartitionScope) {

		this(artifactService, collectionPartitionArtifactService, partition, validateArtifactIsInPartitionScope,
				DEFAULT_MAX_UNACCEPTABLE_ARTIFACTS, LoggerFactory.getLogger(ExemplarArtifactVisitor.class));
	}

	/**
	 * @param maxUnacceptableArtifacts
	 *            the max number of artifacts to consider.
	 */
	ExemplarArtifactVisitor(ArtifactService artifactService,
			CollectionPartitionArtifactService collectionPartitionArtifactService, CollectionPartition partition,
			boolean shouldValidateArtifactIsInPartitionScope, int maxUnacceptableArtifacts, Logger logger) {

		this.artifactService = Preconditions.checkNotNull(artifactService);
		this.collectionPartitionArtifactService = Preconditions.checkNotNull(collectionPartitionArtifactService);
		this.partition = Preconditions.checkNotNull(partition);
		this.shouldValidateArtifactIsInPartitionScope = shouldValidateArtifactIsInPartitionScope;
		this.maxUnacceptableArtifacts = maxUnacceptableArtifacts;
		this.logger = logger;
	}

	public @Nullable Artifact getExemplar() {
		return artifactHolder.get();
	}

	public boolean acceptedArtifact() {
		return this.acceptedArtifact;
	}

	@Override
	public boolean accept(PartialArtifact result) {
		try {
			Artifact artifact = artifactService.retrieveArtifact(result.toHandle());
			artifactHolder.set(artifact);
			acceptedArtifact = shouldAcceptArtifact(artifact);
			// Returns false when the latest artifact was accepted or the rejection limit was
			// already reached; otherwise the rejection is counted and true is returned.
			if ((unacceptableArtifacts >= maxUnacceptableArtifacts) || acceptedArtifact) {
				return false;
			}
			unacceptableArtifacts++;
			return true;
		} catch (ConnectorException e) {
			// Authentication errors are rethrown at once without being counted; other errors are
			// rethrown from the 101st onward.
			if (isAuthenticationException(e) || (++failureCount) > MAX_ARTIFACT_RETRIEVE_FAILURES) {
				throw e;
			}
			// Warns on every tenth failure: at 10, 20 and so on up to 100.
			if (failureCount % (MAX_ARTIFACT_RETRIEVE_FAILURES / 10) == 0) {
				logger.warn(
						"Attempting to retrieve an exemplar artifact failed {} times but Tasktop will continue trying. The most recent failure follows.",
						failureCount, e);
			}
			// A failed result is skipped without touching the holder, which keeps the last
			// successfully retrieved artifact.
			return true;
		}
	}

	private boolean shouldAcceptArtifact(Artifact artifact) {
		// For schemas with a test steps field, an empty steps list rejects the artifact before
		// scope is checked.
		if (artifact.getSchema().hasField(TestManagementStandardFields.TEST_STEPS)) {
			return !artifact.getAttributeChecked(TestManagementStandardFields.TEST_STEPS, List.class)
					.isEmpty()
					&& validateArtifactScope(artifact);
		} else {
			return validateArtifactScope(artifact);
		}
	}

	private boolean validateArtifactScope(Artifact artifact) {
		if (!shouldValidateArtifactIsInPartitionScope) {
			return true;
		}

		return artifactInPartition(artifact);
	}

	private boolean artifactInPartition(Artifact artifact) {
		return collectionPartitionArtifactService.inPartition(partition, artifact);
	}

	private boolean isAuthenticationException(ConnectorException e) {
		// The casts to Object let each instanceof compile even where an exception type is not
		// related to ConnectorException in the type hierarchy.
		return (Object) e instanceof AuthenticationFailedException || (Object) e instanceof AuthenticatorException
				|| (Object) e instanceof ProxyAuthenticationFailedException;
	}
}
