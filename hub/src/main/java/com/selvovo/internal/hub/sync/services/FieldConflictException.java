/*
 * Unchecked exception whose message names each conflicting logical field together with the
 * source-artifact and target-artifact fields mapped to it.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.schema.Field;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.stream.Collectors;

public class FieldConflictException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FieldConflictException(ArtifactChangeFields sourceArtifactChange, ArtifactChangeFields targetArtifactChange,
			Collection<Field<?>> modelFields) {
		super(getMessage(sourceArtifactChange, targetArtifactChange, modelFields));
	}

	private static String getMessage(ArtifactChangeFields sourceArtifactChange,
			ArtifactChangeFields targetArtifactChange, Collection<Field<?>> fields) {
		return MessageFormat
				.format("A conflict was encountered when attempting to synchronize the following artifact field(s): {0}",
						getFieldLabels(sourceArtifactChange, targetArtifactChange, fields));
	}

	/**
	 * Each field becomes one bracketed entry; entries are sorted as whole strings and joined with
	 * commas. For example, a field mapped from source fields b and a and from target field c reads
	 * [Source: a, b, Target: c, Model: m], where m is the field's log identity.
	 */
	private static String getFieldLabels(ArtifactChangeFields sourceArtifactChange,
			ArtifactChangeFields targetArtifactChange, Collection<Field<?>> fields) {
		return fields.stream()
				.map(f -> MessageFormat.format("[Source: {0}, Target: {1}, Model: {2}]",
						artifactFieldNames(sourceArtifactChange, f), artifactFieldNames(targetArtifactChange, f),
						f.logIdentity()))
				.sorted().collect(Collectors.joining(", "));
	}

	/**
	 * Lists one side's artifact fields mapped to the given logical field, sorted by log identity;
	 * if none are mapped the result is an empty string.
	 */
	private static String artifactFieldNames(ArtifactChangeFields changedFields, Field<?> f) {
		return changedFields.getArtifactFieldsMappedToLogicalArtifactField(f).stream()
				.map(artifactField -> artifactField.logIdentity()).sorted()
				.collect(Collectors.joining(", "));
	}
}
