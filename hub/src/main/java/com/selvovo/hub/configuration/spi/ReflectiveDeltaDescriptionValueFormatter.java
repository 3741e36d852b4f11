/*
 * Turns reflected field names and values into display text for delta descriptions.
 * formatFieldLabel converts a camel-case field name into capitalized words and adds the referenced
 * configuration type when the getter has @References. formatFieldValue returns null for absent or
 * empty values and unwraps Optionals. It then either resolves referenced ids to labels through the
 * supplied map or delegates to ValueFormatterService.
 */
package com.selvovo.hub.configuration.spi;

import com.google.common.base.CaseFormat;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ReflectiveDeltaDescriptionValueFormatter {

    private final ConfigurationTypeService configurationTypeService;
    private final ValueFormatterService valueFormatterService;

    @Inject
    ReflectiveDeltaDescriptionValueFormatter(ConfigurationTypeService configurationTypeService,
            ValueFormatterService valueFormatterService) {
        this.configurationTypeService = configurationTypeService;
        this.valueFormatterService = valueFormatterService;
    }

    String formatFieldLabel(Method accessor, Field field) {
        // @References on the getter, not on the field, marks the value as ids of another
        // configuration type.
        Optional<ConfigurationType> targetType = Optional.ofNullable(accessor.getAnnotation(References.class))
                .map(references -> configurationTypeService.getConfigurationType(references.target()));

        // Example: maxRetryCount becomes max-retry-count, then Max Retry Count. Each word's first
        // letter is uppercased and the rest lowercased using the English locale.
        String formattedLabel = Arrays.stream(
                CaseFormat.LOWER_CAMEL.converterTo(CaseFormat.LOWER_HYPHEN).convert(field.getName()).split("-"))
                .filter(Predicates.not(Strings::isNullOrEmpty))
                .map(s -> s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1).toLowerCase(Locale.ENGLISH))
                .collect(Collectors.joining(" "));

        if (targetType.isPresent()) {
            return MessageFormat.format("{0} (Referenced {1})", formattedLabel, targetType.get().getTypeLabel());
        }

        return formattedLabel;
    }

    @Nullable
    String formatFieldValue(Method accessor, @Nullable Object value, Map<Object, String> elementIdToLabelMap) {
        // Null means no value, and callers skip or show nothing for it. The empty checks run
        // before unwrapping, so an empty Optional never reaches get.
        if (value == null || isEmptyCollection(value) || isEmptyOptional(value) || isEmptyString(value)) {
            return null;
        }
        value = getValueIfOptional(value);

        References references = accessor.getAnnotation(References.class);
        if (references != null) {
            return formatElementReferences(references, value, elementIdToLabelMap);
        }

        return valueFormatterService.format(value);
    }

    private boolean isEmptyCollection(Object value) {
        return value instanceof Collection && Collection.class.cast(value).isEmpty();
    }

    private boolean isEmptyOptional(Object value) {
        return value instanceof Optional && !Optional.class.cast(value).isPresent();
    }

    private boolean isEmptyString(Object value) {
        return value instanceof String && String.class.cast(value).isEmpty();
    }

    /**
     * Callers must pass a present Optional or a non-Optional value, because get throws on an empty
     * Optional.
     */
    public Object getValueIfOptional(Object value) {
        if (value instanceof Optional) {
            return Optional.class.cast(value).get();
        }
        return value;
    }

    private String formatElementReferences(References references, Object value,
            Map<Object, String> elementIdToLabelMap) {
        // Collections are formatted element by element and joined as a quoted list. For example,
        // ids 1 and 2 labelled A and B give "A", "B".
        if (value instanceof Collection) {
            Collection<?> values = Collection.class.cast(value);
            return values.stream().map(v -> formatElementReferences(references, v, elementIdToLabelMap)).collect(
                    Collectors.joining("\", \"", "\"", "\""));
        }

        // An id missing from the map falls back to the target type label followed by the formatted
        // id.
        String label = elementIdToLabelMap.get(value);
        ConfigurationType targetType = configurationTypeService.getConfigurationType(references.target());
        return label == null ? MessageFormat.format("{0} with id: {1}", targetType.getTypeLabel(),
                valueFormatterService.format(value)) : label;
    }
}
