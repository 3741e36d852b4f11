/*
 * Describes an integration style: its id and label, constraints, artifact flow directionality, the
 * field flow options it offers and whether it is licensed. The full constructor freezes the flow
 * options into an immutable list. The no-argument constructor leaves every reference null and
 * licensed false, and only id and label can be changed afterwards.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.ArtifactFlowDirectionality;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestIntegrationStyle {

	private String id;
	private String label;
	private RestIntegrationStyleConstraints constraints;
	private ArtifactFlowDirectionality artifactFlowDirectionality;
	/**
	 * Immutable after the full constructor; null when the no-argument constructor was used.
	 */
	private List<RestFieldFlow.Flow> fieldFlowOptions;
	/**
	 * Defaults to false with the no-argument constructor and has no setter.
	 */
	private boolean licensed;

	public RestIntegrationStyle(String id, String label, RestIntegrationStyleConstraints constraints,
			ArtifactFlowDirectionality artifactFlowDirectionality, List<RestFieldFlow.Flow> fieldFlowOptions, boolean licensed) {
		super();
		this.id = id;
		this.label = label;
		this.constraints = constraints;
		this.artifactFlowDirectionality = artifactFlowDirectionality;
		// ImmutableList.copyOf throws NullPointerException on a null list or a null element, so
		// every option is non-null.
		this.fieldFlowOptions = ImmutableList.copyOf(fieldFlowOptions);
		this.licensed = licensed;
	}

	public RestIntegrationStyle() {
	}

	public @Nullable String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	public @Nullable String getLabel() {
		return label;
	}

	public void setLabel(@Nullable String label) {
		this.label = label;
	}

	public @Nullable RestIntegrationStyleConstraints getConstraints() {
		return constraints;
	}

	public @Nullable ArtifactFlowDirectionality getArtifactFlowDirectionality() {
		return artifactFlowDirectionality;
	}

	public List<RestFieldFlow.Flow> getFieldFlowOptions() {
		return fieldFlowOptions;
	}

	@Override
	public String toString() {
		// Prints only id and label, e.g. "RestIntegrationStyle{id=x, label=X}".
		return MoreObjects.toStringHelper(RestIntegrationStyle.class).add("id", id).add("label", label).toString();
	}

	public boolean isLicensed() {
		return licensed;
	}
}
