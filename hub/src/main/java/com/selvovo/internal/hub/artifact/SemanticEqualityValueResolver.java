/*
 * Reads an entity's attribute and reshapes it into a value whose equals ignores cosmetic
 * differences. Rich text becomes normalized plain text, strings get NFC normalization, curly
 * quotes become straight, and labelled values are rebuilt from id and label. Values of other types
 * pass through untouched.
 */
package com.selvovo.internal.hub.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.CharMatcher;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.Normalizer;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SemanticEqualityValueResolver {

    private final RichTextSemanticEqualityValueResolver richTextValueResolver;

    private static final String LEFT_DOUBLE_QUOTATION_MARK = "\u201C"; // “
    private static final String RIGHT_DOUBLE_QUOTATION_MARK = "\u201D"; // ”
    private static final String LEFT_SINGLE_QUOTATION_MARK = "\u2018"; // ‘
    private static final String RIGHT_SINGLE_QUOTATION_MARK = "\u2019"; // ’

    @Inject
    public SemanticEqualityValueResolver(RichTextSemanticEqualityValueResolver richTextValueResolver) {
        this.richTextValueResolver = checkNotNull(richTextValueResolver);
    }

    public Object getComparisonValueChecked(Entity entity, Field<?> field) {
        checkNotNull(entity);
        checkNotNull(field);
        Object value = entity.getAttributeChecked(field);
        // Dispatch is on the field's declared type, not on the runtime value; lists are handled
        // only when the component type is ValueWithLabel.
        if (RichText.class.equals(field.getType())) {
            value = normalizeQuotes(getComparisonValue((RichText) value));
        } else if (String.class.equals(field.getType())) {
            value = normalizeQuotes(normalizeUnicode((String) value));
        } else if (ValueWithLabel.class.equals(field.getType())) {
            value = getComparisonValue((ValueWithLabel) value);
        } else if (ValueWithLabel.class.equals(field.getComponentType())) {
            value = getComparisonValue((List<ValueWithLabel>) value);
        }
        return value;
    }

    /**
     * Rebuilding from just id and label makes equality depend on those two alone.
     */
    private ValueWithLabel getComparisonValue(ValueWithLabel value) {
        return ValueWithLabel.create(value.getId(), value.getLabel());
    }

    private List<ValueWithLabel> getComparisonValue(List<ValueWithLabel> value) {
        return value.stream().map(this::getComparisonValue).collect(Collectors.toList());
    }

    public String getComparisonValue(RichText text) {
        // Order: plain text, then NFC, then whitespace trimmed and collapsed; the caller
        // straightens quotes afterwards. Example: " a\n\tb " becomes "a b".
        return normalizeWhitespace(normalizeUnicode(richTextValueResolver.getComparisonValue(text)));
    }

    private String normalizeWhitespace(String input) {
        return CharMatcher.whitespace().trimAndCollapseFrom(input, ' ');
    }

    private String normalizeUnicode(String input) {
        // NFC makes a precomposed é equal to an e followed by a combining accent.
        return Normalizer.normalize(input, Normalizer.Form.NFC);
    }

    private String normalizeQuotes(String input) {
        // replaceAll treats each constant as a regex, but each is a single character with no
        // special meaning, so it matches itself.
        return input.replaceAll(LEFT_DOUBLE_QUOTATION_MARK, "\"").replaceAll(RIGHT_DOUBLE_QUOTATION_MARK, "\"")
                .replaceAll(LEFT_SINGLE_QUOTATION_MARK, "'").replaceAll(RIGHT_SINGLE_QUOTATION_MARK, "'");
    }

}
