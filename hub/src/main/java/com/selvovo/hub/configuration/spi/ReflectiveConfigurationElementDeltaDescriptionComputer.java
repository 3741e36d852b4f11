/*
 * Builds readable change descriptions for a configuration element delta by reflecting over the
 * element's instance fields and their bean getters. Fields are gathered up the superclass chain,
 * filtered by name and sorted. They are then described in this order: plain fields, Entity-typed
 * fields, Schema-typed fields. Entity and Schema fields go to their own computers, and every other
 * field is formatted through ReflectiveDeltaDescriptionValueFormatter. A field is described only
 * when its type passes isSupportedFieldType and a zero-argument getter returns exactly its type or
 * Optional of it, and isApplicable uses the same test to accept a class only when every field
 * passes. When the delta has an original element, a change is reported as an update comparing old
 * and new values; otherwise only the current value is reported.
 */
package com.selvovo.hub.configuration.spi;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDescriptionComputer;
import com.selvovo.hub.executor.CheckedExecutor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * The ReflectiveConfigurationElementDeltaDescriptionComputer creates descriptions for fields that return:
 * 
 * Any type that has an implementation of equals that is not Object#equals.
 * Schema, Entity, and Optional versions of those types.
 * Collection of just supported types.
 * Map of Strings and supported values.
 * 
 * 
 */
@Component
public class ReflectiveConfigurationElementDeltaDescriptionComputer
        implements ConfigurationElementDeltaDescriptionComputer {

    /**
     * Entity, Schema and any of their subtypes count as supported field types even without their
     * own equals, because createChangeDescriptions hands them to the injected Entity and Schema
     * computers instead of comparing values.
     */
    private static final Set<Class<?>> TYPES_WITH_EXPLICIT_DESCRIPTION_COMPUTER = ImmutableSet.of(Entity.class,
            Schema.class);

    private final ConfigurationElementDescriptionComputer configurationElementDescriptionComputer;
    private final EntityDeltaChangeDescriptionComputer entityDeltaChangeDescriptionComputer;
    private final SchemaDeltaChangeDescriptionComputer schemaDeltaChangeDescriptionComputer;
    private final ReflectiveDeltaDescriptionValueFormatter reflectiveDeltaDescriptionValueFormatter;

    @Inject
    ReflectiveConfigurationElementDeltaDescriptionComputer(
            ConfigurationElementDescriptionComputer configurationElementDescriptionComputer,
            EntityDeltaChangeDescriptionComputer entityDeltaChangeDescriptionComputer,
            SchemaDeltaChangeDescriptionComputer schemaDeltaChangeDescriptionComputer,
            ReflectiveDeltaDescriptionValueFormatter reflectiveDeltaDescriptionValueFormatter) {
        this.configurationElementDescriptionComputer = configurationElementDescriptionComputer;
        this.entityDeltaChangeDescriptionComputer = entityDeltaChangeDescriptionComputer;
        this.schemaDeltaChangeDescriptionComputer = schemaDeltaChangeDescriptionComputer;
        this.reflectiveDeltaDescriptionValueFormatter = reflectiveDeltaDescriptionValueFormatter;
    }

    /**
     * Ignores no extra field names and delegates to the overload below.
     */
    @Override
    public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        return toDescription(delta, elementIdToLabelMap, ImmutableSet.of());
    }

    /**
     * In addition to the fields ignored by default, ignore the fields specified by {@code fieldsToIgnore}.
     * 
     * @see #toDescription(ConfigurationElementDelta, Map)
     */
    public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap, Set<String> fieldsToIgnore) {

        // Changes are computed first, then paired with a description of the current element and
        // the delta's own type.
        List<ConfigurationElementDeltaChangeDescription> changes = computeChanges(delta, elementIdToLabelMap,
                fieldsToIgnore);

        ConfigurationElementDescription elementDescription = configurationElementDescriptionComputer
                .computeDescription(delta.getElement());

        return new ConfigurationElementDeltaDescription(elementDescription, changes, delta.getType());
    }

    public List<ConfigurationElementDeltaChangeDescription> computeChanges(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap, Set<String> fieldsToIgnore) {
        Object element = delta.getElement();

        List<Field> schemaFields = new ArrayList<>();
        List<Field> entityFields = new ArrayList<>();
        List<Field> otherFields = new ArrayList<>();

        // Fields are split by declared type so they can be emitted in groups, and the name sort
        // keeps each group alphabetical. A field declared as a Schema or Entity subtype joins its
        // group even when its getter returns Optional of that type.
        for (Field field : getFilteredFieldsSortedByName(element, fieldsToIgnore)) {
            if (Schema.class.isAssignableFrom(field.getType())) {
                schemaFields.add(field);
            } else if (Entity.class.isAssignableFrom(field.getType())) {
                entityFields.add(field);
            } else {
                otherFields.add(field);
            }
        }

        // Ensure correct ordering of changes.
        List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<>();
        // The group order is fixed. For example, fields b:String, a:Schema and c:Entity yield
        // changes for b, then c, then a.
        otherFields.forEach(f -> changes.addAll(createChangeDescriptions(delta, f, elementIdToLabelMap)));
        entityFields.forEach(f -> changes.addAll(createChangeDescriptions(delta, f, elementIdToLabelMap)));
        schemaFields.forEach(f -> changes.addAll(createChangeDescriptions(delta, f, elementIdToLabelMap)));

        // When the element is itself an Entity, its own entity-level changes are appended last.
        // They carry no field name, and the element is cast directly rather than read through a
        // getter.
        if (element instanceof Entity) {
            changes.addAll(entityDeltaChangeDescriptionComputer.computeChangeDescriptions(Optional.empty(), delta,
                    Entity.class::cast));
        }

        // The returned list is immutable.
        return ImmutableList.copyOf(changes);
    }

    /**
     * getFields stops at Entity, so fields inherited from Entity or its supertypes need no
     * support. Any other instance field without a supported type or a matching getter makes the
     * two sets differ, and the class is rejected.
     */
    @Override
    public boolean isApplicable(Class<?> configurationClass) {
        // Ensure all the fields declared in the class are supported.
        return getSupportedFields(configurationClass).equals(getFields(configurationClass));
    }

    private List<ConfigurationElementDeltaChangeDescription> createChangeDescriptions(ConfigurationElementDelta delta,
            Field field, Map<Object, String> elementIdToLabelMap) {
        Optional<Method> accessor = findAccessor(delta.getElement().getClass(), field);
        // Fields are skipped with no change when their type is unsupported, when they lack a
        // matching getter, or when the getter carries @Id, so identifiers never appear as changes.
        // The getter is looked up on the runtime class of the element.
        if (!isSupportedFieldType(field.getGenericType()) || !accessor.isPresent() || isIdField(accessor.get())) {
            return ImmutableList.of();
        }

        if (Entity.class.isAssignableFrom(field.getType())) {
            // A getter returning Optional of the field type cannot be passed to the entity
            // computer directly. Instead, a separate delta is built from the two Optional values,
            // and the computer sees plain entities through an identity cast.
            if (isReturnTypeOptionalOfClass(accessor.get(), field.getType())) {
                return computeChangeDescriptionWithAccessorReturningOptional(delta, accessor.get(),
                        valueDelta -> entityDeltaChangeDescriptionComputer.computeChangeDescriptions(
                                Optional.of(field.getName()), valueDelta, o -> (Entity) o));
            }

            // Otherwise the computer receives the whole delta plus an extractor that calls the
            // getter on whichever element it is given, current or original.
            return entityDeltaChangeDescriptionComputer.computeChangeDescriptions(Optional.of(field.getName()), delta,
                    o -> (Entity) CheckedExecutor.callUnchecked(() -> accessor.get().invoke(o)));
        } else if (Schema.class.isAssignableFrom(field.getType())) {
            if (isReturnTypeOptionalOfClass(accessor.get(), field.getType())) {
                return computeChangeDescriptionWithAccessorReturningOptional(delta, accessor.get(),
                        valueDelta -> schemaDeltaChangeDescriptionComputer.computeChangeDescriptions(
                                Optional.of(field.getName()), valueDelta, o -> (Schema) o));
            }

            return schemaDeltaChangeDescriptionComputer.computeChangeDescriptions(Optional.of(field.getName()), delta,
                    o -> (Schema) CheckedExecutor.call(() -> accessor.get().invoke(o)));
        } else if (Map.class.isAssignableFrom(field.getType())) {
            // Map fields produce one description per changed key rather than one for the whole
            // map.
            return computeChangedMapValue(delta, field, accessor.get(), elementIdToLabelMap);
        } else {
            // Every other supported type gives at most one description: the changed value, if any,
            // wrapped with the field's summary label. No change yields an empty list.
            return computeChangedValue(delta, accessor.get(), elementIdToLabelMap)
                    .map(ImmutableList::of)
                    .map(values -> new ConfigurationElementDeltaChangeDescription(computeSummary(delta,
                            accessor.get(), field), values))
                    .map(ImmutableList::of)
                    .orElseGet(ImmutableList::of);
        }
    }

    private boolean isIdField(Method accessor) {
        return accessor.getAnnotation(Id.class) != null;
    }

    private List<ConfigurationElementDeltaChangeDescription> computeChangeDescriptionWithAccessorReturningOptional(
            ConfigurationElementDelta delta, Method accessor,
            Function<ConfigurationElementDelta, List<ConfigurationElementDeltaChangeDescription>> fieldValueDeltaToDescriptionsFunction) {
        // A missing original element leaves original empty, so a field of a newly created element
        // is reported as created.
        Optional<?> current = invokeAndMapToOptional(delta.getElement(), accessor);
        Optional<?> original = delta.getOriginalElement().flatMap(o -> invokeAndMapToOptional(o, accessor));

        Optional<ConfigurationElementDelta> valueDelta = createDelta(current, original);
        if (valueDelta.isPresent()) {
            return fieldValueDeltaToDescriptionsFunction.apply(valueDelta.get());
        } else {
            return ImmutableList.of();
        }
    }

    @SuppressWarnings("unchecked")
    private Optional<?> invokeAndMapToOptional(Object o, Method accessorReturningOptional) {
        // The unchecked cast holds because findAccessor and isReturnTypeOptionalOfClass have
        // already confirmed that the getter returns Optional.
        return (Optional<Object>) CheckedExecutor.call(() -> accessorReturningOptional.invoke(o));
    }

    /**
     * Maps the two presences onto a sub-delta. Both present gives an update, only current gives
     * created, only original gives removed, and neither gives empty, which means no descriptions.
     */
    private Optional<ConfigurationElementDelta> createDelta(Optional<?> current, Optional<?> original) {
        if (current.isPresent()) {
            if (original.isPresent()) {
                ConfigurationUpdateDelta updateDelta = new ConfigurationUpdateDelta(current.get(), original.get());
                return Optional.of(ConfigurationElementDelta.createUpdated(updateDelta));
            } else {
                return Optional.of(ConfigurationElementDelta.createCreated(current.get()));
            }
        } else {
            if (original.isPresent()) {
                return Optional.of(ConfigurationElementDelta.createRemoved(original.get()));
            } else {
                return Optional.empty();
            }
        }
    }

    private String computeSummary(ConfigurationElementDelta delta, Method accessor, Field field) {
        String fieldLabel = reflectiveDeltaDescriptionValueFormatter.formatFieldLabel(accessor, field);
        return computeSummary(delta, fieldLabel);
    }

    /**
     * Example: the label Max Retries becomes Max Retries Updated when an original element exists,
     * and stays Max Retries for a new element.
     */
    private String computeSummary(ConfigurationElementDelta delta, String summaryString) {
        // If the element has an original element, we'll assume that the element has been updated
        if (delta.getOriginalElement().isPresent()) {
            return MessageFormat.format("{0} Updated", summaryString);
        } else {
            return MessageFormat.format("{0}", summaryString);
        }
    }

    private List<ConfigurationElementDeltaChangeDescription> computeChangedMapValue(ConfigurationElementDelta delta,
            Field field, Method valueAccessor, Map<Object, String> elementIdToLabelMap) {
        // Keys are read as String, matching isSupportedFieldType, which admits only maps with
        // String keys.
        return CheckedExecutor.call(() -> {
            @SuppressWarnings("unchecked")
            Map<String, ?> current = (Map<String, ?>) valueAccessor.invoke(delta.getElement());

            String fieldLabel = reflectiveDeltaDescriptionValueFormatter.formatFieldLabel(valueAccessor, field);

            // Compute new, unchanged, and removed map entries
            if (!delta.getOriginalElement().isPresent()) {
                // Map.Entry.getValue serves only as the Method the formatter reads annotations
                // from. It carries no @References, so map values are always formatted plainly,
                // never as element references.
                Method getValueMethod = Map.Entry.class.getMethod("getValue");

                // For a new element there is one entry per key, in key order. Entries whose value
                // formats to null (null, empty collection, empty Optional or empty string) are
                // dropped.
                return current.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey)).map(entry -> {
                    String formattedValue = formatValue(getValueMethod, entry.getValue(), elementIdToLabelMap);

                    if (formattedValue == null) {
                        return null;
                    }

                    String summary = computeSummary(delta,
                            MessageFormat.format("{0} - {1}", fieldLabel, entry.getKey()));
                    return new ConfigurationElementDeltaChangeDescription(summary, ImmutableList
                            .of(new ConfigurationElementDeltaChangeDescription.SingleChangedValue(formattedValue)));
                }).filter(Objects::nonNull).collect(Collectors.toList());
            } else {
                @SuppressWarnings("unchecked")
                Map<String, ?> original = (Map<String, ?>) valueAccessor.invoke(delta.getOriginalElement().get());
                // Map.get is likewise only the annotation source for formatting.
                Method getMethod = Map.class.getMethod("get", Object.class);
                // Every key from either map is visited in sorted order. A key missing on one side
                // reads as null and formats to null, so an added key shows a null original and a
                // removed key shows a null current. Comparison is on formatted strings. For
                // example, original {a=1, b=2} and current {a=1, c=3} yield entries for b and c
                // only.
                return Sets.union(original.keySet(), current.keySet()).stream().sorted().map(key -> {
                    String currentValue = formatValue(getMethod, current.get(key), elementIdToLabelMap);
                    String originalValue = formatValue(getMethod, original.get(key), elementIdToLabelMap);

                    if (Objects.equals(currentValue, originalValue)) {
                        return null;
                    }

                    // The summary joins the field label and the key, for example Limits - cpu
                    // Updated.
                    String summary = computeSummary(delta, MessageFormat.format("{0} - {1}", fieldLabel, key));
                    return new ConfigurationElementDeltaChangeDescription(summary,
                            ImmutableList.of(new ConfigurationElementDeltaChangeDescription.UpdatedChangedValue(
                                    originalValue, currentValue)));
                }).filter(Objects::nonNull).collect(Collectors.toList());
            }
        });
    }

    private Optional<ConfigurationElementDeltaChangeDescription.ChangedValue> computeChangedValue(
            ConfigurationElementDelta delta, Method valueAccessor, Map<Object, String> elementIdToLabelMap) {
        return CheckedExecutor.call(() -> {
            Object currentValue = valueAccessor.invoke(delta.getElement());
            // The current value is formatted up front because both branches need it.
            String formattedValue = formatValue(valueAccessor, currentValue, elementIdToLabelMap);

            if (!delta.getOriginalElement().isPresent()) {
                // For a new element, a value that formats to null is treated as absent and
                // produces no description.
                if (formattedValue == null) {
                    return Optional.empty();
                }

                return Optional.of(new ConfigurationElementDeltaChangeDescription.SingleChangedValue(formattedValue));
            } else {

                Object originalValue = valueAccessor.invoke(delta.getOriginalElement().get());
                // Raw values are compared with deepEquals, which also compares primitive arrays
                // element by element; these are the only arrays isSupportedFieldType admits. The
                // original is formatted only when the values differ.
                if (Objects.deepEquals(currentValue, originalValue)) {
                    return Optional.empty();
                }

                String formattedOriginalValue = formatValue(valueAccessor, originalValue, elementIdToLabelMap);

                // Either side may be null here. For example, a list that goes from one item to
                // empty gives a formatted original and a null current.
                return Optional.of(new ConfigurationElementDeltaChangeDescription.UpdatedChangedValue(
                        formattedOriginalValue, formattedValue));
            }
        });
    }

    private @Nullable String formatValue(Method accessor, @Nullable Object value,
            Map<Object, String> elementIdToLabelMap) {
        return reflectiveDeltaDescriptionValueFormatter.formatFieldValue(accessor, value, elementIdToLabelMap);
    }

    private Set<Field> getSupportedFields(Class<?> clazz) {
        return getFields(clazz).stream().filter(f -> isSupportedField(clazz, f)).collect(Collectors.toSet());
    }

    /**
     * Get all relevant Fields for a class, sorted by name.
     */
    private List<Field> getFilteredFieldsSortedByName(Object object, Set<String> fieldsToIgnore) {
        // Sorting by name gives a deterministic order to the unordered HashSet returned by
        // getFields.
        return getFields(object.getClass()).stream()
                .filter(f -> !fieldsToIgnore.contains(f.getName()))
                .sorted(Comparator.comparing(Field::getName))
                .collect(Collectors.toList());
    }

    private Set<Field> getFields(Class<?> clazz) {
        Set<Field> fields = new HashSet<>();

        Class<?> currentClass = clazz;
        // Walks from the class up through its superclasses and stops before Entity or after
        // Object, so fields of Entity and its supertypes are never collected. Static fields are
        // excluded.
        while (currentClass != null && !Entity.class.equals(currentClass)) {
            List<Field> instanceFields = Arrays.stream(currentClass.getDeclaredFields())
                    .filter(f -> !Modifier.isStatic(f.getModifiers())).collect(Collectors.toList());
            fields.addAll(instanceFields);

            currentClass = currentClass.getSuperclass();
        }

        return fields;
    }

    private boolean isSupportedField(Class<?> clazz, Field field) {
        return isSupportedFieldType(field.getGenericType()) && findAccessor(clazz, field).isPresent();
    }

    private Optional<Method> findAccessor(Class<?> clazz, Field field) {
        try {
            // Matches the bean property whose name equals the field name and that has a
            // zero-argument read method. The first such property decides the result.
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
                if (descriptor.getReadMethod() != null && descriptor.getReadMethod().getParameterCount() == 0
                        && descriptor.getName().equals(field.getName())) {
                    return Optional.of(descriptor.getReadMethod())
                            // Ensure the accessor's return type is what is expected.
                            // Empty is returned here instead of throwing an exception. isSupportedField will return
                            // false.
                            .filter(m -> m.getReturnType().equals(field.getType())
                                    || isReturnTypeOptionalOfClass(m, field.getType()));
                }
            }
        } catch (IntrospectionException e) {
            // An introspection failure counts as having no getter, which makes the field
            // unsupported.
            return Optional.empty();
        }

        return Optional.empty();
    }

    private boolean isReturnTypeOptionalOfClass(Method method, Class<?> clazz) {
        if (!method.getReturnType().equals(Optional.class)) {
            return false;
        }

        // The single type argument must be exactly the given class. Optional<Schema> matches a
        // Schema field, but Optional<? extends Schema> and a raw Optional do not.
        java.lang.reflect.Type type = method.getGenericReturnType();
        return type instanceof ParameterizedType && Arrays
                .asList(ParameterizedType.class.cast(type).getActualTypeArguments())
                .equals(ImmutableList.of(clazz));
    }

    private boolean isSupportedFieldType(Type fieldType) {
        // Recurses through generics. Collection<T> needs a supported T, a Map needs String keys
        // and supported values, and any other generic type is judged by its raw class. Example:
        // List<Map<String, Integer>> passes through the Collection check, then the Map check with
        // a String key, then Integer, which overrides equals.
        if (fieldType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) fieldType;
            Type rawType = parameterizedType.getRawType();
            if (rawType instanceof Class
                    && Collection.class.isAssignableFrom(Class.class.cast(rawType))) {
                List<Type> parameterTypes = Arrays.asList(parameterizedType.getActualTypeArguments());
                return parameterTypes.size() == 1 && isSupportedFieldType(parameterTypes.get(0));
            } else if (rawType instanceof Class
                    && Map.class.isAssignableFrom(Class.class.cast(rawType))) {
                List<Type> parameterTypes = Arrays.asList(parameterizedType.getActualTypeArguments());
                return parameterTypes.size() == 2 && isStringType(parameterTypes.get(0))
                        && isSupportedFieldType(parameterTypes.get(1));
            } else {
                return isSupportedFieldType(rawType);
            }
        } else if (!(fieldType instanceof Class)) {
            // Only Generics and Classes are supported
            return false;
        }

        Class<?> clazz = (Class<?>) fieldType;
        // Only arrays of primitives qualify, so int[] passes but String[] does not.
        if (clazz.isArray()) {
            return clazz.getComponentType().isPrimitive();
        }

        // A plain class qualifies if it is primitive, an enum, an Entity or Schema subtype, or
        // overrides equals, so that comparing current and original values is by content.
        return clazz.isPrimitive() || clazz.isEnum()
                || TYPES_WITH_EXPLICIT_DESCRIPTION_COMPUTER.stream().anyMatch(t -> t.isAssignableFrom(clazz))
                || classImplementsEquals(clazz);
    }

    /**
     * String is final, so this accepts only String itself.
     */
    private boolean isStringType(Type type) {
        return type instanceof Class
                && String.class.isAssignableFrom(Class.class.cast(type));
    }

    private boolean classImplementsEquals(Class<?> clazz) {
        try {
            // getMethod sees only a public equals(Object). For an interface that does not declare
            // equals, getMethod finds no inherited Object methods, throws NoSuchMethodException,
            // and the type is rejected.
            return !clazz.getMethod("equals", Object.class).getDeclaringClass().equals(Object.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
