package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.FieldPredicates.emptyAttributes;
import static com.selvovo.artifacts.schema.FieldPredicates.not;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ElementHandleToRestObjectConverter<V> {

    private final ElementHandleResolverService handleResolver;
    protected final ValueTransformationRegistry transformationRegistry;

    public ElementHandleToRestObjectConverter(ElementHandleResolverService handleResolver,
            EntityValueTransformationRegistryProvider transformationRegistryProvider) {
        this.handleResolver = checkNotNull(handleResolver);
        // The registry is built once per converter instance, so only transformations registered by
        // the provider at construction time are available.
        this.transformationRegistry = checkNotNull(transformationRegistryProvider).get();
    }

    /**
     * Converts an {@link Entity} to a map of {@link String} keys with their corresponding values being the result of
     * transforming the (potentially non-String) values using the {@link ValueTransformationRegistry}. Any key/value
     * pair that contains empty attributes is excluded from the resulting map.
     */
    protected Map<String, String> toMap(Entity entity) {
        // LinkedHashMap keeps the fields in the entity's iteration order in the resulting map.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Field<?> field : FieldIterable.from(entity).filter(not(emptyAttributes(entity)))) {
            map.put(field.getIdentity(), toString(field, entity));
        }
        return map;
    }

    /**
     * Resolves the given {@link ElementHandle} to a raw object of type {@code <V>}, which will be empty if the given
     * {@link ElementHandle} cannot be resolved using the {@link ElementHandleResolverService} or if its element class
     * is not the given class.
     */
    protected Optional<V> resolve(ElementHandle handle, Class<V> clazz) {
        // Exact class equality is required; a handle whose element class is a subtype of clazz
        // yields empty rather than resolving.
        if (handle.getElementClass().equals(clazz)) {
            return handleResolver.resolveSafely(handle).map(clazz::cast);
        } else {
            return Optional.empty();
        }
    }

    private <T> String toString(Field<T> field, Entity entity) {
        // Fails with NullPointerException when the registry has no transformation from the field's
        // type to String, and likewise when the transformation yields null, rather than omitting
        // the field.
        ValueTransformation<T, String> transform = checkNotNull(transformationRegistry.getTransformationBuilder(
                ValueType.create(field), ValueType.create(String.class))).create();
        return checkNotNull(transform.transform(ValueTransformationContext.create(), entity
                .getAttributeChecked(field)));
    }

}
