package com.selvovo.hub.artifactevent;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.List;

/**
 * An interface for populating _specific_ fields on a LogicalArtifact.
 * 
 * @see LogicalArtifactProvider#createLazyLogicalArtifact
 */
public interface LazyLogicalArtifact {

	/**
	 * Populates fields in the resulting logical artifact.
	 */
	public LazyLogicalArtifact populateFields(List<Field<?>> fields);

	/**
	 * Same as populateFields, but takes field descriptors that are already resolved.
	 */
	public LazyLogicalArtifact populateResolvedFields(List<FieldDescriptor<?>> fields);

	/**
	 * Returns this builder-style type so calls can be chained before toLogicalArtifact().
	 */
	public LazyLogicalArtifact populateAllFields();

	/**
	 * Produces the artifact holding whatever fields were populated before this call.
	 */
	public LogicalArtifact toLogicalArtifact();
}
