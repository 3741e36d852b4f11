/*
 * Converts one non-tuple script result back into an entity value of the declared output type. Link
 * types are rebuilt through the relationship and web-link converters. Every other type uses the
 * to-entity registry builder that matches the result's inferred type and the output type. A
 * returned artifact-link list is reconciled with the target field's current links, and web links
 * are merged using the links from the context.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.LogicalWebLinksMerger;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;
import com.selvovo.internal.hub.scripting.js.WebLinkConverter;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * A transformer for the output of script executions as part of
 * value-transformation. Requires the presence of script conversion
 * value-transformation builders in the current registry.
 */
@Component
class ValueTransformationScriptOutputTransformer {

	private final ValueTransformationRegistry fromScriptTransformationRegistry;
	private final WebLinkConverter webLinkConverter;

	@Inject
	public ValueTransformationScriptOutputTransformer(
			ScriptValueTransformationRegistryProvider scriptValueTransformationRegistryProvider,
			WebLinkConverter webLinkConverter) {
		this.fromScriptTransformationRegistry = Preconditions.checkNotNull(scriptValueTransformationRegistryProvider)
				.getToEntityRegistry();
		this.webLinkConverter = webLinkConverter;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public <R, T> Object transformScriptOutput(ScriptModel model, ValueTransformationContext context,
			ValueType<R> outputType, Optional<Object> scriptOutput, RelationshipConverter relationshipConverter) {
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(outputType);
		Preconditions.checkNotNull(scriptOutput);
		Preconditions.checkNotNull(relationshipConverter);
		Preconditions.checkArgument(outputType.getCardinality() != ValueType.Cardinality.TUPLE,
				"Requires a non-tuple value type");
		// The type is inferred before any branch runs, so a list containing nulls fails even when
		// a link branch would have handled it.
		ValueType<?> resultValueType = getScriptOutputValueType(scriptOutput.get());

		if (ValueType.create(ArtifactLink.class).equals(outputType)) {
			// A single link map that the converter cannot turn into a link makes get() throw. In
			// the list case below, such maps are simply dropped.
			return relationshipConverter.toArtifactLink(Map.class.cast(scriptOutput.get())).get();
		} else if (ValueType.createMultiValueType(ArtifactLink.class).equals(outputType)) {
			List<Map<String, String>> listOfLinks = (List<Map<String, String>>) scriptOutput.get();
			return convertRelationshipsToArtifactLinks(listOfLinks, context, relationshipConverter);
		} else if (ValueType.create(ContainerLink.class).equals(outputType)) {
			return relationshipConverter.toContainerLink(Map.class.cast(scriptOutput.get())).get();
		} else if (ValueType.createMultiValueType(WebLink.class).equals(outputType)) {
			return convertWebLinks(context, scriptOutput);
		}
		// The builder is found by the pair (inferred result type, declared output type); both
		// casts are unchecked.
		ValueTransformationBuilder<?, R, T> builder = fromScriptTransformationRegistry.getTransformationBuilder(
				(ValueType<R>) resultValueType, (ValueType) outputType);

		// The executor rethrows this exception unchanged, so the script author sees both type
		// names.
		if (builder == null) {
			throw new InvalidScriptException(model, MessageFormat.format(
					"Cannot transform return value from a {0} to a {1}.", resultValueType.getName(),
					outputType.getName()));
		}
		ValueTransformation<R, T> transformation = builder.create();
		return transformation.transform(context, (R) scriptOutput.get());
	}

	private Object convertWebLinks(ValueTransformationContext context, Optional<Object> scriptOutput) {
		List<Map<String, String>> listOfWebLinks = List.class.cast(scriptOutput.get());
		List<WebLink> webLinks = listOfWebLinks.stream()
				.map(webLink -> webLinkConverter.toWebLink(context, webLink))
				.collect(Collectors.toList());
		// The converted links are merged with the link data available from the context rather than
		// returned directly.
		return LogicalWebLinksMerger.usingLinksFrom(context).merge(webLinks);
	}

	private List<ArtifactLink> convertRelationshipsToArtifactLinks(List<Map<String, String>> listOfLinks,
			ValueTransformationContext context, RelationshipConverter relationshipConverter) {

		// Maps that the converter cannot turn into an ArtifactLink are dropped through
		// Optional::stream.
		List<ArtifactLink> linksFromScript = listOfLinks.stream()
				.map(relationship -> relationshipConverter.toArtifactLink(relationship))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());

		Optional<Field<?>> targetField = context.getTarget().flatMap(EntityContext::getField);
		// Without a target field there is nothing to reconcile against, so the script's links are
		// returned as they are.
		if (!targetField.isPresent()) {
			return ImmutableList.copyOf(linksFromScript);
		}
		List<ArtifactLink> currentLinks = List.class.cast(context.getTarget()
				.get()
				.getEntity()
				.getAttributeChecked(targetField.get()));

		if (currentLinks.isEmpty()) {
			return ImmutableList.copyOf(linksFromScript);
		}
		// Links are matched by target. If current is [A, B] and the script returns [B', C], the
		// result is [B, C]: B keeps the existing link object, A is removed, and C is appended
		// after the kept links.
		ImmutableList.Builder<ArtifactLink> compiledLinks = ImmutableList.<ArtifactLink> builder();

		/*
		 * Keep existing links that the script also returned.
		 */
		compiledLinks.addAll(currentLinks.stream()
				.filter(currentLink -> linksFromScript.stream()
						.anyMatch(linkFromScript -> linkFromScript.getTarget()
								.equals(currentLink.getTarget())))
				.iterator());

		/*
		 * Add links from the script that did not exist yet.
		 */
		compiledLinks.addAll(linksFromScript.stream()
				.filter(linkFromScript -> !currentLinks.stream()
						.anyMatch(currentLink -> linkFromScript.getTarget()
								.equals(currentLink.getTarget())))
				.iterator());

		return compiledLinks.build();
	}

	private ValueType<?> getScriptOutputValueType(Object resultValue) {
		if (isList(resultValue)) {
			List<?> collection = List.class.cast(resultValue);
			// Nulls are checked first, so a list holding only nulls fails on this message rather
			// than the empty-list one.
			Preconditions.checkState(collection.stream().allMatch(Objects::nonNull),
					"List must not contain null values.");
			Preconditions.checkState(collection.size() > 0, "Failed to get value type from an empty list.");
			// The list's type is taken from its first element.
			return ValueType.createMultiValueType(collection.get(0));
		}
		// A non-list result gets its single-value type from the value itself.
		return ValueType.create(resultValue);
	}

	private boolean isList(Object resultValue) {
		return resultValue instanceof List;
	}
}
