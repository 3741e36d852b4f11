package com.selvovo.hub.repository.artifact.change;

import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Equality helper that compares ValueWithLabel values by id only, so differing labels do not count
 * as a change.
 */
public class HandleChangeAttributeComparator {

    private HandleChangeAttributeComparator() {
        // Do not instantiate; utility class only provides class utility methods
    }

    /**
     * Compares two objects but provides a minor preprocessing step for "id" comparison in the case of
     * {@link ValueWithLabel}.
     * 
     * @param o1
     *            an object
     * @param o2
     *            another object
     * @see java.util.Objects#equals(Object)
     */
    @SuppressWarnings("null")
    public static boolean equals(@Nullable Object o1, @Nullable Object o2) {
        return Objects.equals(toComparisonValue(o1), toComparisonValue(o2));
    }

    @Nullable
    private static Object toComparisonValue(@Nullable Object object) {
        // A single ValueWithLabel is reduced to its id.
        if (ValueWithLabel.class.isInstance(object)) {
            return ValueWithLabel.class.cast(object).getId();
        } else if (isMultiValueWithLabel(object)) {
            return toIdList(object);
        } else {
            // Anything else, including null and mixed lists, is compared as is.
            return object;
        }
    }

    private static boolean isMultiValueWithLabel(@Nullable Object object) {
        // An empty list matches here, because allMatch is true on an empty stream; it becomes an
        // empty id list and equals another empty list.
        return List.class.isInstance(object) && castListToStream(object).allMatch(ValueWithLabel.class::isInstance);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static List<String> toIdList(@Nullable Object object) {
        return castListToStream(object).map(ValueWithLabel.class::cast)
                .map(ValueWithLabel::getId)
                .collect(Collectors.toList());
    }

    private static Stream<?> castListToStream(@Nullable Object object) {
        // Null maps to an empty stream rather than failing.
        return Optional.ofNullable(object)
                .map(List.class::cast)
                .map(List::stream)
                .orElseGet(
                        Stream::empty);
    }

}
