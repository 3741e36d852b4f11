/*
 * Resolves an element handle to its element using the first resolver whose element class equals,
 * or is a supertype of, the handle's element class. Resolvers from two injected sets are merged
 * once at construction into an immutable set, and resolveSafely wraps resolve.
 */
package com.selvovo.internal.hub.context;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.context.ElementHandleResolverFactory;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("unchecked")
class DefaultElementHandleResolverService implements ElementHandleResolverService {

    private final Set<ElementHandleResolver<?>> handleResolvers;

    @Inject
    DefaultElementHandleResolverService(Set<ElementHandleResolverFactory> factories,
            Set<ElementHandleResolver<?>> handleResolvers) {
        this.handleResolvers = allResolvers(checkNotNull(factories), checkNotNull(handleResolvers));
    }

    private ImmutableSet<ElementHandleResolver<?>> allResolvers(Set<ElementHandleResolverFactory> factories,
            Set<ElementHandleResolver<?>> handleResolvers) {
        // directly registered resolvers come first, followed by those created by factories
        ImmutableSet.Builder<ElementHandleResolver<?>> builder = ImmutableSet.builder();
        builder.addAll(handleResolvers);
        // Factory output passes through an unordered set first, so the order among factory-made
        // resolvers is not fixed, and one equal to a direct resolver is ignored by the builder.
        builder.addAll(factories.stream().flatMap(factory -> factory.create().stream()).collect(Collectors.toSet()));
        return builder.build();
    }

    @Override
    public Object resolve(ElementHandle handle) {
        checkNotNull(handle, "Must provide a handle");
        // Matching follows set order, so if resolvers for Object and for String both exist, the
        // one added first wins for a String handle, not the more specific one.
        for (ElementHandleResolver<?> resolver : handleResolvers) {
            Class<?> resolverClass = resolver.getElementClass();
            if (resolverClass.isAssignableFrom(handle.getElementClass())) {
                // A null result throws NullPointerException rather than trying later resolvers.
                return checkNotNull(resolver.resolve(handle));
            }
        }
        throw new IllegalArgumentException(
                MessageFormat.format("No resolvers available for handles of type {0}", handle.getElementClass()
                        .getName()));
    }

    @Override
    public Optional<Object> resolveSafely(ElementHandle handle) {
        try {
            return Optional.of(resolve(handle));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }
}
