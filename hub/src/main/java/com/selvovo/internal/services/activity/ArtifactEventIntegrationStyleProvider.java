/*
 * Finds the integration style of an artifact event by looking through the element handles in its
 * source context for one whose element class is Integration. That handle is then resolved through
 * ElementHandleResolverService, and the style is read from the resulting Integration.
 */
package com.selvovo.internal.services.activity;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationStyle;

import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactEventIntegrationStyleProvider {

	private final ElementHandleResolverService handleResolver;

	@Inject
	ArtifactEventIntegrationStyleProvider(ElementHandleResolverService handleResolver) {
		this.handleResolver = Preconditions.checkNotNull(handleResolver);
	}

	public Optional<IntegrationStyle> getIntegrationStyle(ArtifactEvent event) {
		Set<ElementHandle> elementHandles = event.getSourceContext().getElementHandles();
		// Only the first Integration handle met is used. If resolving it yields nothing, the
		// result is empty and later handles are not tried. Which handle comes first depends on the
		// Set's iteration order.
		for (ElementHandle handle : elementHandles) {
			if (handle.getElementClass().equals(Integration.class)) {
				return handleResolver.resolveSafely(handle).map(Integration.class::cast)
						.map(Integration::getIntegrationStyle);
			}
		}
		// The event names no integration, so no style can be given.
		return Optional.empty();
	}

}
