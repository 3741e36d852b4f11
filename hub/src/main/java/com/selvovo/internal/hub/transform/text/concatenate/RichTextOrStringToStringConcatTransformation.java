/*
 * Joins the elements of a tuple of String and RichText values into one String using a format
 * string with numbered placeholders {0}, {1} and so on. The builder checks that the source type is
 * a tuple, supplies a default comma-joined format when no configuration is given, and validates
 * that every brace left after removing placeholders and escaped braces is absent. At transform
 * time each element is turned into text, with RichText converted to plain text through the
 * injected service and null elements becoming empty, then substituted into the format. copy
 * rebuilds through the same builder with the current configuration.
 */
package com.selvovo.internal.hub.transform.text.concatenate;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.transform.RichTextOrStringToStringConcatTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.VariableTypeTransformationPreconditions;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Getter;
import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A value transformation that concatenates multiple String or {@link RichText} values into a String
 */
public class RichTextOrStringToStringConcatTransformation extends ValueTransformation<List<?>, String> {

	static final String ID = "rich-text-or-string-to-string-concatenate";

	static final String LABEL = "Concatenate";

	private final RichTextToPlainTextService richTextToPlainTextService;
	/**
	 * Holds the format string; never null once constructed.
	 */
	private final @Getter RichTextOrStringToStringConcatTransformationConfiguration configuration;

	/**
	 * Creates a builder for this transformation for the given tuple source type.
	 * 
	 * @param richTextToPlainTextService
	 * @param sourceType
	 * @return
	 */
	static <S, T> ValueTransformationBuilder<RichTextOrStringToStringConcatTransformationConfiguration, S, String> builder(
			RichTextToPlainTextService richTextToPlainTextService, ValueType<S> sourceType) {
		// Only tuple source types are accepted; the component check happens later in the
		// constructor.
		Preconditions.checkArgument(sourceType.getCardinality() == ValueType.Cardinality.TUPLE);
		return new ValueTransformationBuilder<RichTextOrStringToStringConcatTransformationConfiguration, S, String>(
				RichTextOrStringToStringConcatTransformationConfiguration.class, ID, LABEL, sourceType,
				ValueType.create(String.class)) {

			@Override
			protected ValueTransformation<S, String> create(
					@Nullable RichTextOrStringToStringConcatTransformationConfiguration configuration) {
				RichTextOrStringToStringConcatTransformationConfiguration effectiveConfiguration = configuration;
				if (effectiveConfiguration == null) {
					// With three components the default format is "{0},{1},{2}", giving a plain
					// comma-joined result.
					String defaultFormatString = IntStream.range(0, sourceType.getComponentTypes().size())
							.mapToObj((i) -> "{" + i + "}").collect(Collectors.joining(","));
					effectiveConfiguration = new RichTextOrStringToStringConcatTransformationConfiguration(
							defaultFormatString);
				}

				// The unchecked cast relies on a tuple source type being represented as a list of
				// values.
				return (ValueTransformation<S, String>) new RichTextOrStringToStringConcatTransformation(
						richTextToPlainTextService, effectiveConfiguration, (ValueType<List<?>>) sourceType);
			}

			@Override
			protected ValueTransformationBuilder<RichTextOrStringToStringConcatTransformationConfiguration, S, String> newUnconfiguredBuilder() {
				return builder(richTextToPlainTextService, sourceType);
			}

			@Override
			public ValidationStatus validate() {
				// Example with two components: "{0} \{x\} {1}" reduces to " x " and passes, while
				// "{0} {2}" leaves "{2}" and fails.
				ValidationStatusBuilder status = ValidationStatus.builder();
				@SuppressWarnings("unchecked")
				RichTextOrStringToStringConcatTransformationConfiguration configuration = getConfiguration();
				if (configuration != null) {
					String formatString = configuration.getFormatString();
					// remove all expected placeholders
					for (int i = 0; i < sourceType.getComponentTypes().size(); i++) {
						formatString = formatString.replace("{" + i + "}", "");
					}
					// the only allowed remaining instances of bracket are escaped
					formatString = formatString.replace("\\{", "").replace("\\}", "");
					// Any brace still present here is either unescaped or a placeholder with an
					// index beyond the tuple size.
					if (formatString.contains("{") || formatString.contains("}")) {
						status.add("formatString cannot contain unescaped '{' or '}' characters that are not part of a placeholder");
					}
				}
				return status.create();
			}

		};
	}

	protected RichTextOrStringToStringConcatTransformation(RichTextToPlainTextService richTextToPlainTextService,
			@NonNull RichTextOrStringToStringConcatTransformationConfiguration configuration,
			@NonNull ValueType<List<?>> sourceType) {
		super(ID, LABEL, sourceType, ValueType.create(String.class));
		// These checks run after super, so a null configuration or source type fails with a
		// message naming the argument.
		if (configuration == null) {
			throw new NullPointerException("configuration is marked non-null but is null");
		}
		if (sourceType == null) {
			throw new NullPointerException("sourceType is marked non-null but is null");
		}
		// Rejects tuples with a component other than String or RichText, even if the builder
		// accepted the tuple.
		Preconditions.checkArgument(
				RichTextOrStringToStringConcatTransformBuilderFactory.isTupleOfStringOrRichText(sourceType),
				"sourceType must be a tuple of string or rich text");
		this.richTextToPlainTextService = richTextToPlainTextService;
		this.configuration = configuration;
	}

	@Override
	public @Nullable String transform(ValueTransformationContext context, @Nullable List<?> value)
			throws ValidationException {
		if (value == null) {
			return null;
		}
		// Ensures the runtime list fits the declared tuple type before any element is converted.
		VariableTypeTransformationPreconditions.checkValueMatchesType(getSourceType(), value);
		return format(value.stream().map(this::toStringValue).collect(Collectors.toList()));
	}

	/**
	 * Each pass replaces every occurrence of one placeholder in the current text, so text inserted
	 * for {0} that itself contains "{1}" is also replaced in the next pass. Escaped braces are
	 * left as written, with their backslashes kept in the output.
	 */
	private String format(List<String> values) {
		String formatted = configuration.getFormatString();
		for (int i = 0; i < values.size(); i++) {
			formatted = formatted.replace("{" + i + "}", values.get(i));
		}
		return formatted;
	}

	/**
	 * A null element becomes empty, so its placeholder simply disappears from the result.
	 */
	private String toStringValue(@Nullable Object value) {
		if (value == null) {
			return "";
		}
		return value instanceof RichText ? richTextToPlainTextService.toString((RichText) value) : value.toString();
	}

	@Override
	public ValueTransformationBuilder<?, List<?>, String> copy() {
		// The source type is taken from this instance, so the copy accepts the same tuple shape.
		return builder(richTextToPlainTextService, getSourceType()).configure(configuration);
	}

}
