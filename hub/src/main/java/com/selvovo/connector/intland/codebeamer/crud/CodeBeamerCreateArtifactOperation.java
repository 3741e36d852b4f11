/*
 * Creates a codeBeamer tracker item from an artifact delta through the v1 REST client and returns
 * a handle carrying the new item's formatted ID. The artifact's TYPE value becomes the request's
 * type reference. Every other changed field is converted into a map keyed by field identity, and
 * the conversion target depends on the field's shape. The formatted ID is taken from the server's
 * response object and must not be null.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTrackerItemCreationRequest;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTypeReference;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * This operation is registered only under the CodeBeamerDoesNotSupportV3 condition.
 */
@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private Conversions conversions;
	@Inject
	private CodeBeamerV1RestClientProvider restClient;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta artifactDelta) {
		Artifact artifact = artifactDelta.toArtifact();
		Set<Field<?>> fields = artifactDelta.getChangedFields();

		ToModelValueConversion conversion = conversions.forEntity(artifact);

		CodeBeamerObject response = createArtifactOnServer(conversion, fields);

		ArtifactHandleBuilder artifactHandleBuilder = newHandleBuilder();
		// If no formatted ID can be derived from the response, checkNotNull throws, even though
		// the item has already been posted.
		conversions.forEntity(artifactHandleBuilder)
				.convert(Preconditions.checkNotNull(CodeBeamerIdRetriever.getItemFormattedIdFromObject(response)))
				.applyTo(ArtifactFields.FORMATTED_ID);
		return artifactHandleBuilder.create();
	}

	private CodeBeamerObject createArtifactOnServer(ToModelValueConversion conversion, Set<Field<?>> changedFields) {
		CodeBeamerTrackerItemCreationRequest request = createRequest(conversion, changedFields);
		return restClient.getRestClient().doPost("/item", CodeBeamerObject.class, request);
	}

	private CodeBeamerTrackerItemCreationRequest createRequest(ToModelValueConversion conversion,
			Set<Field<?>> changedFields) {

		// TYPE must convert to a non-null type reference, or checkNotNull throws before any
		// request is sent.
		CodeBeamerTypeReference typeReference = Preconditions.checkNotNull(conversion
				.convertValueOf(ArtifactFields.TYPE).to(CodeBeamerTypeReference.class));

		// TYPE is left out of the map because it travels separately as the type reference.
		List<FieldTemplate<?>> fieldTemplatesToIgnore = ImmutableList.<FieldTemplate<?>> of(ArtifactFields.TYPE);
		Map<String, Object> otherValues = createDynamicFieldValuesMap(conversion, changedFields, fieldTemplatesToIgnore);
		return new CodeBeamerTrackerItemCreationRequest(typeReference, otherValues);
	}

	private Map<String, Object> createDynamicFieldValuesMap(ToModelValueConversion conversion,
			Set<Field<?>> changedFields, List<FieldTemplate<?>> fieldTemplatesToIgnore) {
		Map<String, Object> returnValue = new HashMap<>();
		changedFields.stream().filter(f -> !fieldTemplatesToIgnore.contains(f.getFieldTemplate()))
				.forEach(field -> {
					Object value;
					// The checks run in order: a multi-value labelled field becomes a list of
					// strings, a single person becomes one object, and a person list becomes a
					// list of objects. Everything else, including a single-valued labelled field,
					// becomes a String. For example, a multi-value person field has a List type
					// but a PersonHandle component, so it reaches the third branch.
					if (field.isMultiValue() && ValueWithLabel.class.equals(field.getComponentType())) {
						value = conversion.convertValueOf(field).toListOf(String.class);
					} else if (field.getType().equals(PersonHandle.class)) {
						value = conversion.convertValueOf(field).to(CodeBeamerObject.class);
					} else if (PersonHandle.class.equals(field.getComponentType())) {
						value = conversion.convertValueOf(field).toListOf(CodeBeamerObject.class);
					} else {
						value = conversion.convertValueOf(field).to(String.class);
					}
					// Values are keyed by field identity in a HashMap, so a later field with the
					// same identity overwrites an earlier one.
					returnValue.put(field.getIdentity(), value);
				});
		return returnValue;
	}
}
