/*
 * Extracts one delimiter-separated segment from a String or RichText value and returns it as a
 * String or RichText. The static builder creates instances, substitutes a fixed fallback
 * configuration when none is given, and reports an error when the item offset is below 1.
 * transform turns the input into plain text, splits it on the literal delimiter and picks the
 * segment counted from the start or from the end. That segment, or the configured default value
 * when no segment applies, then goes through toTargetValue so it matches the target type.
 */
package com.selvovo.internal.hub.transform.text.path.extraction;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.transform.PathExtractionTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.text.RichTextToRichTextCopyValueTransformation;

import java.util.Arrays;
import java.util.regex.Pattern;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Transform text to a path segment, optionally transforming Rich Text to Plain Text.
 * 
 */
public class PathExtractionTransformation<S, T> extends ValueTransformation<S, T> {
    /**
     * Identifier under which this transformation is registered; the builder factory passes it to
     * its superclass.
     */
    static final String ID = "string-or-rich-text-to-string-or-rich-text-path-extraction";
    static final String LABEL = "Extract Path Segment";

    /**
     * Create a new builder for {@link PathExtractionTransformation}.
     */
    static <S, T> ValueTransformationBuilder<PathExtractionTransformationConfiguration, S, T> builder(
            RichTextToPlainTextService richTextToPlainTextService,
            RichTextToRichTextCopyValueTransformation richTextToRichTextTransform, ValueType<S> sourceType,
            ValueType<T> targetType) {

        // Anonymous builder that captures the services and types, so copies and unconfigured
        // builders reuse the same dependencies.
        return new ValueTransformationBuilder<PathExtractionTransformationConfiguration, S, T>(
                PathExtractionTransformationConfiguration.class, ID, LABEL, sourceType, targetType) {

            @Override
            protected ValueTransformation<S, T> create(
                    @Nullable PathExtractionTransformationConfiguration configuration) {
                if (configuration == null) {
                    // Fallback used when no configuration was supplied; its offset of 1 satisfies
                    // validate().
                    configuration = new PathExtractionTransformationConfiguration("", 1, true, "");

                }

                PathExtractionTransformation<S, T> transformation = new PathExtractionTransformation<S, T>(
                        richTextToPlainTextService, configuration, richTextToRichTextTransform, sourceType, targetType);

                return transformation;
            }

            @Override
            protected ValueTransformationBuilder<PathExtractionTransformationConfiguration, S, T> newUnconfiguredBuilder() {
                // Returns a fresh builder with the same services and types but no configuration
                // yet.
                return PathExtractionTransformation.builder(richTextToPlainTextService, richTextToRichTextTransform,
                        sourceType, targetType);
            }

            @Override
            public ValidationStatus validate() {
                ValidationStatusBuilder status = ValidationStatus.builder();
                PathExtractionTransformationConfiguration configuration = getConfiguration();
                // An absent configuration reports no problems, because create() substitutes the
                // fallback for it.
                if (configuration == null) {
                    return status.create();
                }
                // Offsets are 1-based, so 0 or a negative offset is reported; transform also
                // returns the default value for such offsets.
                if (configuration.getItemOffset() < 1) {
                    status.add("item offset must be greater than 0");
                }
                return status.create();
            }
        };
    }

    private final RichTextToPlainTextService richTextToPlainTextService;
    private final RichTextToRichTextCopyValueTransformation richTextToRichTextTransform;
    private final PathExtractionTransformationConfiguration configuration;

    protected PathExtractionTransformation(RichTextToPlainTextService richTextToPlainTextService,
            PathExtractionTransformationConfiguration configuration,
            RichTextToRichTextCopyValueTransformation richTextToRichTextTransform, @NonNull ValueType<S> sourceType,
            @NonNull ValueType<T> targetType) {
        super(ID, LABEL, sourceType, targetType);
        // Both sides must be unary String or RichText types; any other type fails here with
        // IllegalArgumentException.
        Preconditions.checkArgument(checkCardinalityAndType(sourceType));
        Preconditions.checkArgument(checkCardinalityAndType(targetType));

        this.richTextToPlainTextService = richTextToPlainTextService;
        this.configuration = configuration;
        this.richTextToRichTextTransform = richTextToRichTextTransform;
    }

    @Override
    public ValueTransformationBuilder<?, S, T> copy() {
        // A copy is a new builder preconfigured with this instance's configuration object.
        return builder(richTextToPlainTextService, richTextToRichTextTransform, getSourceType(), getTargetType())
                .configure(configuration);
    }

    /*
     * If the source value is null or the index is out of range, the default value will be returned.
     */
    @Override
    @Nullable
    public T transform(ValueTransformationContext context, @Nullable S value) throws ValidationException {
        // A null value, an offset below 1 or an empty delimiter goes straight to the default
        // value, which still passes through toTargetValue to match the target type.
        if (value == null || configuration.getItemOffset() < 1 || configuration.getDelimiter().isEmpty()) {
            return toTargetValue(context, configuration.getDefaultValue());
        }
        String valueString = toStringValue(value);
        String[] segmentedPath = splitStringByDelimiter(valueString);
        // The offset counts past the last segment: with segments [a, b], an offset of 3 yields the
        // default value.
        if (configuration.getItemOffset() > segmentedPath.length) {
            return toTargetValue(context, configuration.getDefaultValue());
        }
        if (segmentedPath.length == 0) {
            return toTargetValue(context, configuration.getDefaultValue());
        }
        // Counting from the start, offset 1 is the first segment: for "a/b/c" split on "/", offset
        // 2 gives "b".
        if (configuration.isFromStart()) {
            return toTargetValue(context, segmentedPath[configuration.getItemOffset() - 1]);
        }
        // Counting from the end, offset 1 is the last segment: for "a/b/c", offset 1 gives "c" and
        // offset 3 gives "a".
        return toTargetValue(context, segmentedPath[segmentedPath.length - configuration.getItemOffset()]);
    }

    private String[] splitStringByDelimiter(String valueString) {
        // The delimiter is quoted so regex characters such as "." match literally; String.split
        // drops trailing empty segments, so "a/b/" yields [a, b].
        String[] segmentedPath = valueString.split(Pattern.quote(configuration.getDelimiter()));

        // A string made only of delimiters, such as "/", splits to an empty array, which must
        // return before segmentedPath[0] is read.
        if (segmentedPath.length == 0) {
            return segmentedPath;
        }
        // For "/a/b" the split gives ["", a, b] and the result is [a, b]; an empty input string
        // splits to [""] and becomes an empty array.
        if (segmentedPath[0].isEmpty()) {
            // If there is leading delimiter, a segment will be empty, we treat this as if there was no leading
            // delimiter.
            return Arrays.copyOfRange(segmentedPath, 1, segmentedPath.length);
        }
        return segmentedPath;
    }

    private String toStringValue(S value) {
        // RichText is flattened through the plain-text service; any other source value uses
        // toString().
        return value instanceof RichText ? richTextToPlainTextService.toString((RichText) value) : value.toString();
    }

    @Nullable
    private T toTargetValue(ValueTransformationContext context, String extractedString) {
        // A String target receives the extracted text unchanged; otherwise the text is wrapped as
        // plain RichText and run through the rich-text copy transformation.
        if (ValueType.create(String.class).equals(getTargetType())) {
            return (T) extractedString;
        }
        return (T) richTextToRichTextTransform.transform(context, RichText.createTextPlain(extractedString));
    }

    /**
     * Accepts a type only if it is unary and equal to the String or RichText value type.
     */
    private static boolean checkCardinalityAndType(ValueType<?> type) {
        // First check cardinality
        if (type.getCardinality() != ValueType.Cardinality.UNARY) {
            return false;
        }

        if (ValueType.create(String.class).equals(type) || ValueType.create(RichText.class).equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the configuration
     */
    public PathExtractionTransformationConfiguration getConfiguration() {
        return configuration;
    }
}
