/*
 * Builds a hub context from arbitrary objects: the provider service picks a provider for each
 * object's class, that provider creates a handle, and the handles are collected into a set, so
 * equal handles collapse into one.
 */
package com.selvovo.internal.hub.context;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("unchecked")
class DefaultHubContextService implements HubContextService {

    private final ElementHandleProviderService providerService;

    @Inject
    public DefaultHubContextService(ElementHandleProviderService providerService) {
        this.providerService = checkNotNull(providerService);
    }

    @Override
    public HubContext create(Object... elements) {
        checkNotNull(elements, "Must provide elements");
        return new DefaultHubContext(createContextElements(elements));
    }

    private Set<ElementHandle> createContextElements(Object[] elements) {
        // An empty array gives a context with no handles; a null entry fails the null check in
        // getElementHandleProvider.
        return Arrays.asList(elements).stream().map(this::createHandle).collect(Collectors.toSet());
    }

    private <T> ElementHandle createHandle(T element) {
        ElementHandleProvider<T, Object> provider = providerService
                .getElementHandleProvider(element);
        ElementHandle handle = provider.createHandle(element);
        // Guards that the provider produced a handle with the element class it declares, else
        // IllegalStateException.
        checkState(handle.getElementClass().equals(provider.getHandleElementClass()));
        return handle;
    }
}
