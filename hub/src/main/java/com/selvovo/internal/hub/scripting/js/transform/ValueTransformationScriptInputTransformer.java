/*
 * Converts one non-tuple value into the form a script receives. Artifact links, lists of artifact
 * links, container links and lists of web links each go through their own converter. Every other
 * type goes through the first builder registered for that source type in the to-map registry.
 * Tuple types are rejected here, so callers must split them into components first.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;
import com.selvovo.internal.hub.scripting.js.WebLinkConverter;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ValueTransformationScriptInputTransformer {

	private final WebLinkConverter logicalWebLinksTransformer;
	private final ValueTransformationRegistry toScriptTransformationRegistry;

	@Inject
	public ValueTransformationScriptInputTransformer(WebLinkConverter logicalWebLinksTransformer,
			ScriptValueTransformationRegistryProvider scriptValueTransformationRegistryProvider) {
		this.logicalWebLinksTransformer = Preconditions.checkNotNull(logicalWebLinksTransformer);
		toScriptTransformationRegistry = Preconditions.checkNotNull(scriptValueTransformationRegistryProvider)
				.getToMapRegistry();
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public <S> Object transformScriptInput(ValueTransformationContext context, ValueType<S> inputType,
			@Nullable Object value, RelationshipConverter relationshipConverter) {
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(inputType);
		Preconditions.checkArgument(inputType.getCardinality() != ValueType.Cardinality.TUPLE,
				"Requires a non-tuple value type");
		Preconditions.checkNotNull(relationshipConverter);
		// The checks run in a fixed order and compare ValueTypes by equality, so for example a
		// list of ContainerLink falls through to the registry.
		if (ValueType.create(ArtifactLink.class).equals(inputType)) {
			return relationshipConverter.toRelationship(ArtifactLink.class.cast(value));
		} else if (ValueType.createMultiValueType(ArtifactLink.class).equals(inputType)) {
			return transformMultiArtifactLinkInput(value, relationshipConverter);
		} else if (ValueType.create(ContainerLink.class).equals(inputType)) {
			return relationshipConverter.toContainer(ContainerLink.class.cast(value));
		} else if (ValueType.createMultiValueType(WebLink.class).equals(inputType)) {
			return transformWebLinksInput(value);
		}
		// Only the first builder registered for the input type is used; any other builders for
		// that type are ignored.
		ValueTransformation<S, ?> toScriptTransform = (ValueTransformation<S, ?>) ((ValueTransformationBuilder<?, ?, ?>) toScriptTransformationRegistry
				.getTransformationBuildersBySourceValueType(inputType).get(0)).create();
		return toScriptTransform.transform(context, (S) value);
	}

	private Object transformMultiArtifactLinkInput(@Nullable Object value, RelationshipConverter relationshipConverter) {
		// A null link list becomes an empty immutable list, so the script always receives a list
		// for this type.
		if (value == null) {
			return ImmutableList.of();
		} else {
			// Each link is converted with the relationship converter, keeping its position in the
			// list.
			List<ArtifactLink> artifactLinks = List.class.cast(value);
			return ImmutableList.copyOf(artifactLinks.stream()
					.map(relationshipConverter::toRelationship)
					.collect(Collectors.toList()));
		}
	}

	private Object transformWebLinksInput(@Nullable Object value) {
		// A null web-link list likewise becomes an empty immutable list, and each entry is turned
		// into a map in order.
		if (value == null) {
			return ImmutableList.of();
		} else {
			List<WebLink> webLinks = List.class.cast(value);
			return ImmutableList.copyOf(webLinks.stream()
					.map(logicalWebLinksTransformer::toWebLinkMap)
					.collect(Collectors.toList()));
		}
	}
}
