/*
 * Relations of an item: downstream references unwrapped to their item objects, plus outgoing
 * associations. Both getters return an empty list when their array is missing.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3RelationsResponse {

	private @Nullable List<CodeBeamerV3Reference> downstreamReferences;

	private @Nullable List<CodeBeamerV3Object> outgoingAssociations;

	public List<CodeBeamerV3Object> getDownStreamReferences() {
		return downstreamReferences != null ? convertReferences() : ImmutableList.of();
	}

	public List<CodeBeamerV3Object> getOutgoingAssociations() {
		return outgoingAssociations != null ? ImmutableList.copyOf(outgoingAssociations) : ImmutableList.of();
	}

	/**
	 * References without an itemRevision are dropped, so [{itemRevision: A}, {}] yields [A].
	 * Unlike getOutgoingAssociations, the result is a plain collected list rather than an
	 * immutable copy.
	 */
	private List<CodeBeamerV3Object> convertReferences() {
		return Preconditions.checkNotNull(downstreamReferences).stream().map(reference -> reference.getItem())
				.filter(Objects::nonNull).collect(Collectors.toList());
	}

}
