/*
 * Keeps a fixed, immutable set of value types and answers whether a given value type belongs to
 * it. The set is built once in the constructor and never changes afterwards, so every call to
 * isSupported checks against the same fifteen entries using the equals and hashCode of ValueType.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.util.Date;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ValueTransformationScriptSupportedTypes {

	private final Set<ValueType<?>> supportedTypes;

	public ValueTransformationScriptSupportedTypes() {
		supportedTypes = createSupportedTypes();
	}

	/**
	 * Returns false for any type not listed, for example a single-valued WebLink or Comment, since
	 * only their multi-value forms are registered.
	 */
	public boolean isSupported(ValueType<?> valueType) {
		return supportedTypes.contains(valueType);
	}

	private Set<ValueType<?>> createSupportedTypes() {
		ImmutableSet.Builder<ValueType<?>> builder = ImmutableSet.builder();
		builder.add(ValueType.create(ArtifactLink.class));
		builder.add(ValueType.create(Boolean.class));
		builder.add(ValueType.create(ContainerLink.class));
		builder.add(ValueType.create(Date.class));
		builder.add(ValueType.create(Double.class));
		builder.add(ValueType.create(Duration.class));
		builder.add(ValueType.create(URI.class));
		builder.add(ValueType.create(Long.class));
		builder.add(ValueType.create(RichText.class));
		builder.add(ValueType.create(String.class));
		builder.add(ValueType.create(ValueWithLabel.class));
		// ValueWithLabel and ArtifactLink are listed in both single and multi-value form, while
		// WebLink and Comment appear only as multi-value types.
		builder.add(ValueType.createMultiValueType(ValueWithLabel.class));
		builder.add(ValueType.createMultiValueType(WebLink.class));
		builder.add(ValueType.createMultiValueType(ArtifactLink.class));
		builder.add(ValueType.createMultiValueType(Comment.class));
		return builder.build();
	}

}
