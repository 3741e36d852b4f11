/*
 * Declares capability queries that each take a repository collection and answer yes or no for one
 * feature: artifact creation, sorted search, comments and their visibility, attachments in each
 * direction and encrypted, transitions, test steps in each direction and with stable identifiers,
 * and worklogs with filtering. Implementations decide every answer.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.hub.collection.RepositoryCollection;

public interface RepositoryCollectionCapabilitiesService {

	boolean supportsArtifactCreation(RepositoryCollection collection);

	boolean supportsSortedCollectionSearch(RepositoryCollection collection);

	boolean supportsComments(RepositoryCollection collection);

	boolean supportsEmittingAttachments(RepositoryCollection collection);

	boolean supportsEncryptedAttachments(RepositoryCollection collection);

	boolean supportsReceivingAttachments(RepositoryCollection collection);

	boolean supportsTransitions(RepositoryCollection collection);

	boolean supportsEmittingTestSteps(RepositoryCollection collection);

	boolean supportsReceivingTestSteps(RepositoryCollection collection);

	boolean supportsTestStepsWithStableIdentifier(RepositoryCollection collection);

	boolean supportsCommentVisibility(RepositoryCollection collection);

	boolean supportsWorklogFiltering(RepositoryCollection collection);

	boolean supportsWorklogs(RepositoryCollection collection);

}
