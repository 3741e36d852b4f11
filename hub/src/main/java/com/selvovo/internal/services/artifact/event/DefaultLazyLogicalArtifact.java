/*
 * Builds a logical artifact from a collection artifact on demand, fetching only the fields asked
 * for. Each populate call filters out fields already fetched and asks the provider for a partial
 * logical artifact covering the rest. It copies those fields into a working copy made from the
 * artifact model and records them. toLogicalArtifact then builds the result from the working copy,
 * limited to the fields populated so far. Populate methods return this so calls can be chained.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Predicates;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactevent.LazyLogicalArtifact;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class DefaultLazyLogicalArtifact implements LazyLogicalArtifact {

	private final DefaultLogicalArtifactProvider logicalArtifactProvider;
	private final CollectionArtifact collectionArtifact;
	private final LogicalArtifactWorkingCopy workingCopy;
	/**
	 * Fields already copied into the working copy, in the order they were fetched; this list makes
	 * repeated populate calls incremental.
	 */
	private final List<Field<?>> populatedFields = new ArrayList<>();

	DefaultLazyLogicalArtifact(DefaultLogicalArtifactProvider logicalArtifactProvider,
			CollectionArtifact collectionArtifact, ArtifactModel artifactModel) {
		this.logicalArtifactProvider = logicalArtifactProvider;
		this.collectionArtifact = collectionArtifact;
		workingCopy = artifactModel.createWorkingCopy();
	}

	public LogicalArtifact toLogicalArtifact() {
		// List.copyOf hands over an unmodifiable snapshot, so later populate calls do not change
		// the field list this result was built with.
		return workingCopy.toLogicalArtifact(List.copyOf(populatedFields));
	}

	public LazyLogicalArtifact populateAllFields() {
		return populateFields(workingCopy.getSchema().getFields());
	}

	public LazyLogicalArtifact populateResolvedFields(List<FieldDescriptor<?>> fieldDescriptors) {
		// Descriptors that do not resolve within the working copy's schema are dropped without
		// error.
		return populateFields(fieldDescriptors.stream()
				.map(fd -> fd.resolveWithin(workingCopy.getSchema()))
				.flatMap(Optional::stream)
				.collect(Collectors.toList()));
	}

	public LazyLogicalArtifact populateFields(List<Field<?>> fields) {
		// only fetch the fields that have not been copied into the working copy yet
		List<Field<?>> unpopulatedFields = fields.stream()
				.filter(Predicates.not(populatedFields::contains))
				.collect(Collectors.toList());
		// The provider is called even when every requested field is already populated, with an
		// empty list.
		LogicalArtifact partialLogicalArtifact = logicalArtifactProvider
				.computeLogicalArtifactFromCollectionArtifact(collectionArtifact, unpopulatedFields);
		// Only the newly fetched fields are copied, so values already in the working copy are not
		// overwritten.
		EntityAttributeCopier.from(partialLogicalArtifact).to(workingCopy).sourceFields(unpopulatedFields).copy();
		populatedFields.addAll(unpopulatedFields);
		return this;
	}

}
