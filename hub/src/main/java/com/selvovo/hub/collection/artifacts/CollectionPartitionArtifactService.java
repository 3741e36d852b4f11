/*
 * Declares operations on artifacts viewed through a collection partition. These cover visiting an
 * integration's artifacts, capabilities, working copies, option lists for artifact, test step and
 * worklog fields, and partition membership. They also cover partition fields and lookup, and two
 * kinds of retrieval: a CollectionArtifact for a handle, or a plain Artifact limited to one
 * partition's fields.
 */
package com.selvovo.hub.collection.artifacts;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ExecutionConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.integration.Integration;

import java.util.List;

public interface CollectionPartitionArtifactService {

	/**
	 * Visiting can fail with the checked ExecutionConnectorException, which callers must handle or
	 * declare.
	 */
	void visitArtifacts(Integration integration, CollectionPartition partition, PartialArtifactVisitor visitor)
			throws ExecutionConnectorException;

	ArtifactServiceCapabilities getArtifactServiceCapabilities(CollectionPartition partition);

	ArtifactWorkingCopy newArtifactWorkingCopy(CollectionPartition partition);

	Options listArtifactOptions(CollectionPartition partition, Field<?> field);

	Options listTestStepOptions(CollectionPartition partition, Field<?> field);

	Options listWorklogOptions(CollectionPartition partition, Field<?> field);

	/**
	 * Membership is offered for both partial and stored artifacts, so callers need not convert
	 * between the two forms.
	 */
	boolean inPartition(CollectionPartition partition, PartialArtifact artifact);

	boolean inPartition(CollectionPartition partition, StoredArtifact storedArtifact);

	List<Field<?>> getPartitionFields(Artifact artifact);

	<T> Field<T> getEquivalentField(CollectionPartition partition, Field<T> field);

	/**
	 * A list is returned, so a stored artifact may match several partitions or none.
	 */
	List<CollectionPartition> getPartition(Integration integration, StoredArtifact storedArtifact);

	List<CollectionPartition> getPartition(Integration integration, Artifact artifact);

	/**
	 * NoMatchingPartitionException extends RuntimeException, so its listing here documents the
	 * failure without forcing callers to catch it; the varargs fields may be empty.
	 */
	CollectionArtifact retrieveArtifactIncludingMappedRoutedAndStandardFields(ArtifactHandle artifactHandle,
			String preferredName, Integration integration, StandardField... fields)
			throws ArtifactNotFoundException, NoMatchingPartitionException;
	
	/**
	 * Returns a plain Artifact rather than a CollectionArtifact, so no joint resolution is
	 * available on the result.
	 */
	Artifact retrieveArtifactOnlyIncludingPartitionFields(ArtifactHandle artifactHandle, CollectionPartition partition);

}
