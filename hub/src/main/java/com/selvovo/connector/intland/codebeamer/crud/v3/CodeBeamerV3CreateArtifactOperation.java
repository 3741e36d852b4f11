/*
 * Creates a tracker item on the server from an artifact delta and returns a handle for it. Only
 * changed fields that pass the writeability predicate are sent. Plain fields are converted one by
 * one into field values, table fields go through CodeBeamerTableValueHandler, and the two lists
 * are joined into one creation request posted to the tracker's items path. The id in the server's
 * response is converted and stored as the new handle's formatted id.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPredicates;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerItemCreationRequest;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3CreateArtifactOperation extends CreateArtifactOperation {
	
	@Inject
	private Conversions conversions;
	
	@Inject
	private RestClient restClient;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta artifactDelta) {
		Artifact artifact = artifactDelta.toArtifact();
		Set<Field<?>> fields = artifactDelta.getChangedFields();
		ToModelValueConversion artifactConversion = conversions.forEntity(artifact);
		CodeBeamerV3Object createdArtifact = createArtifactOnServer(artifactConversion, fields);
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();
		// A response without an id fails here with a NullPointerException from checkNotNull,
		// before the handle is built; the id is written through the conversion layer rather than
		// set on the builder directly.
		conversions.forEntity(handleBuilder).convert(Preconditions.<String> checkNotNull(createdArtifact.getId())).applyTo(ArtifactFields.FORMATTED_ID);


		return handleBuilder.create();
	}

	private CodeBeamerV3Object createArtifactOnServer(ToModelValueConversion artifactConversion, Set<Field<?>> fields) {
		CodeBeamerV3TrackerItemCreationRequest creationRequest = createRequest(artifactConversion, fields);
		// The path uses the {#$tracker} placeholder, and the reply is read as a generic object
		// whose id identifies the new item.
		CodeBeamerV3Object createdArtifact = restClient.doPost("/trackers/{#$tracker}/items", CodeBeamerV3Object.class,
				creationRequest);
		return createdArtifact;
	}

	private CodeBeamerV3TrackerItemCreationRequest createRequest(ToModelValueConversion artifactConversion, Set<Field<?>> fields) {
		List<CodeBeamerV3FieldValue> fieldValues = getFieldValues(artifactConversion, fields);
		List<CodeBeamerV3FieldValue> tableFieldValues = getTableValues(artifactConversion, fields);
		// Table values are appended after the plain values, so the request lists plain fields
		// first.
		fieldValues.addAll(tableFieldValues);
 		return new CodeBeamerV3TrackerItemCreationRequest(fieldValues);
	}

	private List<CodeBeamerV3FieldValue> getTableValues(ToModelValueConversion artifactConversion, Set<Field<?>> fields) {
		CodeBeamerTableValueHandler tableHandler = new CodeBeamerTableValueHandler(conversions, restClient);
		var tableValues = tableHandler.getTableValues(fields, artifactConversion, includeInCreateRequest());
		
		return CodeBeamerTableValueHandler.convertTableFieldValue(tableValues);
	}

	/**
	 * Table fields are left out here because getTableValues handles them, and conversions that
	 * yield null are dropped rather than sent.
	 */
	private List<CodeBeamerV3FieldValue> getFieldValues(ToModelValueConversion artifactConversion, Set<Field<?>> fields) {
		return fields
				.stream()
				.filter(includeInCreateRequest())
				.filter(Predicate.not(CodeBeamerV3FieldPredicates.isTableField()))
				.map(f -> convertFieldValues(f, artifactConversion))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * The plain and table paths both use this, so they apply the same writeability rule.
	 */
	private FieldPredicate includeInCreateRequest() {
		return CodeBeamerV3FieldPredicates.isWriteable();
	}

	private @Nullable CodeBeamerV3FieldValue convertFieldValues(Field<?> field, ToModelValueConversion artifactConversion) {
		CodeBeamerV3FieldValue converted = artifactConversion.convertValueOf(field).to(CodeBeamerV3FieldValue.class);
		return converted;
	}
}
