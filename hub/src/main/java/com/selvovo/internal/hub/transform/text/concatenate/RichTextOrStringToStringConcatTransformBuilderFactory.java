/*
 * Lets the framework build concatenation transformations for variable source types. A source type
 * qualifies only if it is a tuple whose component types are each String or RichText, and the
 * target type must be exactly String. createBuilder passes the source type and the plain-text
 * service to the transformation's own builder, and isTupleOfStringOrRichText is also used by the
 * transformation's constructor to reject unsupported tuples.
 */
package com.selvovo.internal.hub.transform.text.concatenate;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.transform.RichTextOrStringToStringConcatTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.VariableTypeValueTransformationBuilderFactory;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RichTextOrStringToStringConcatTransformBuilderFactory extends
		VariableTypeValueTransformationBuilderFactory<RichTextOrStringToStringConcatTransformationConfiguration> {

	private final RichTextToPlainTextService richTextToPlainTextService;

	@Inject
	RichTextOrStringToStringConcatTransformBuilderFactory(RichTextToPlainTextService richTextToPlainTextService) {
		super("rich-text-or-string-to-string-concatenate");
		this.richTextToPlainTextService = richTextToPlainTextService;
	}

	@Override
	public <S, T> ValueTransformationBuilder<RichTextOrStringToStringConcatTransformationConfiguration, S, T> createBuilder(
			ValueType<S> sourceType, ValueType<T> targetType) {
		// The raw cast bridges the builder's fixed String target to the generic T, which
		// supportsTargetType limits to String.
		return (ValueTransformationBuilder) RichTextOrStringToStringConcatTransformation.builder(richTextToPlainTextService, sourceType);
	}

	@Override
	protected boolean supportsSourceType(ValueType<?> sourceType) {
		return isTupleOfStringOrRichText(sourceType);
	}

	@Override
	protected boolean supportsTargetType(ValueType<?> targetType) {
		return ValueType.create(String.class).equals(targetType);
	}

	/**
	 * A tuple with no component types passes, since allMatch on an empty stream returns true.
	 */
	static boolean isTupleOfStringOrRichText(ValueType<?> type) {
		if (type.getCardinality() != ValueType.Cardinality.TUPLE) {
			return false;
		}
		List<ValueType<?>> stringAndRichTextType = ImmutableList.of(ValueType.create(String.class),
				ValueType.create(RichText.class));
		// Each component is compared by equality against the two allowed types, so a tuple of
		// String, RichText, String qualifies but any other component type fails it.
		return type.getComponentTypes().stream().allMatch(stringAndRichTextType::contains);
	}

}
