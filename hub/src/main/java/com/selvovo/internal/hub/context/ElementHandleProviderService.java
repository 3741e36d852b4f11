package com.selvovo.internal.hub.context;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.context.ElementHandleProviderFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ElementHandleProviderService {

    /**
     * Orders providers most specific first, so a first-match search by assignability picks the
     * deepest matching class.
     */
    static class ElementClassComparator implements Comparator<ElementHandleProvider<?, ?>> {
        @Override
        public int compare(@Nullable ElementHandleProvider<?, ?> p1, @Nullable ElementHandleProvider<?, ?> p2) {
            checkNotNull(p1);
            checkNotNull(p2);
            if (p1.equals(p2)) {
                return 0;
            }
            Class<?> c1 = p1.getElementClass();
            Class<?> c2 = p2.getElementClass();
            // Interfaces have no superclass chain, so depth cannot rank them; they are rejected
            // outright.
            checkState(!c1.isInterface(), MessageFormat.format("elementClass {0} must not be an interface",
                    c1.getSimpleName()));
            checkState(!c2.isInterface(), MessageFormat.format("elementClass {0} must not be an interface",
                    c2.getSimpleName()));
            // Two distinct providers for the same class would have no defined winner.
            checkState(!c1.equals(c2));
            int d1 = typeHierarchyDepth(c1);
            int d2 = typeHierarchyDepth(c2);
            // For example, depth 3 versus depth 1 returns -2, putting the deeper class first.
            if (d1 != d2) {
                // type hierarchy wins (prefer the deeper type) when comparing
                return d2 - d1;
            }
            // now break ties consistently with the assumption that
            // class names are globally unique.
            String firstName = c1.getName();
            String secondName = c2.getName();
            // a consistent tie-breaker based on the class name
            return secondName.compareTo(firstName);
        }

        /**
         * Counts superclass links up to Object, which has depth 0; a direct subclass of Object has
         * depth 1.
         */
        private int typeHierarchyDepth(Class<?> clazz) {
            // depth 0 basis
            if (clazz.getSuperclass() == null) {
                return 0;
            }
            return 1 + typeHierarchyDepth(clazz.getSuperclass());
        }

    }

    // can only create converters for concrete classes
    private final List<ElementHandleProvider<?, ?>> handleProviders;

    @Inject
    public ElementHandleProviderService(Set<ElementHandleProvider<?, ?>> handleProviders,
            Set<ElementHandleProviderFactory> providerFactories) {
        checkNotNull(handleProviders);
        checkNotNull(providerFactories);
        this.handleProviders = createOrderedHandleProviders(handleProviders, providerFactories);
        // Type names identify providers in serialized handles, so a duplicate would make reading
        // ambiguous.
        checkHandleProvidersHaveUniqueTypeNames();
    }

    private void checkHandleProvidersHaveUniqueTypeNames() {
        List<String> typeNames = handleProviders.stream().map(p -> p.getTypeName()).collect(Collectors.toList());
        Set<String> uniqueTypeNames = ImmutableSet.copyOf(typeNames);
        if (typeNames.size() != uniqueTypeNames.size()) {
            List<String> nonUniqueNames = new ArrayList<>(typeNames);
            // Removing one occurrence of each name leaves only the extra copies, e.g. [a, b, a]
            // reports [a].
            uniqueTypeNames.forEach(n -> nonUniqueNames.remove(n));
            throw new IllegalArgumentException(MessageFormat.format("Type names must be unique: {0}", nonUniqueNames));
        }
    }

    /**
     * Return an {@link ElementHandleProvider} that can create a handle for the given {@code element}
     *
     * @param element
     *            the element to find the corresponding handle provider for
     * @return an appropriate {@link ElementHandleProvider}, never null
     * @throws IllegalArgumentException
     *             if no providers can handle {@code element}
     */
    @SuppressWarnings("unchecked")
    <T, K> ElementHandleProvider<T, K> getElementHandleProvider(T element) {
        checkNotNull(element, "Must provide an element");
        Class<?> classOfElement = element.getClass();
        // Relies on the depth ordering so the most specific provider that accepts the element is
        // found first.
        return handleProviders.stream().filter(p -> p.getElementClass().isAssignableFrom(classOfElement)).findFirst()
                .map(p -> (ElementHandleProvider<T, K>) p)
                .orElseThrow(() -> new IllegalArgumentException(MessageFormat.format(
                        "{0} is not a supported context element type", classOfElement.getName())));
    }

    /**
     * Return the {@link ElementHandleProvider} capable of converting {@code handle} to its corresponding element.
     *
     * @param handle
     *            the handle to find the corresponding handle provider for
     * @return an appropriate {@link ElementHandleProvider}, never null
     * @throws IllegalArgumentException
     *             if no providers can handle {@code handle}
     */
    public ElementHandleProvider<?, ?> getProviderOf(ElementHandle handle) {
        checkNotNull(handle);
        return handleProviders.stream().filter(p -> p.getTypeName().equals(handle.getTypeName())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(handle.toString()));
    }

    /**
     * Return the provider for handle with the given {@code typeName}
     */
    public ElementHandleProvider<?, ?> getProviderByName(String typeName) {
        return handleProviders.stream().filter(p -> p.getTypeName().equals(typeName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(MessageFormat.format("Unexpected type name: {0}", typeName)));
    }

    private List<ElementHandleProvider<?, ?>> createOrderedHandleProviders(Set<ElementHandleProvider<?, ?>> providersSet,
            Set<ElementHandleProviderFactory> providerFactories) {
        List<ElementHandleProvider<?, ?>> providers = new ArrayList<>(providersSet);
        // Each provider could potentially be able to handle a converted element
        providers.addAll(providerFactories.stream().flatMap(factory -> factory.create().stream())
                .collect(Collectors.toList()));
        // Sorting must happen before any lookup since every search returns the first match.
        Collections.sort(providers, new ElementClassComparator());
        return ImmutableList.copyOf(providers);
    }
}
