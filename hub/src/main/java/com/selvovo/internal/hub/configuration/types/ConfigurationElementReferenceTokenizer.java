/*
 * Produces the search tokens for an element handle: the element id as a string and, when the
 * handle resolves, the element's label. Handles whose element class is not a registered
 * configuration type, or that the current configuration reports as unavailable, get no tokens.
 * Registered types are indexed by configuration class once, at construction.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.ElementHandleTokenizer;
import com.selvovo.internal.hub.configuration.TransactionAwareConfigurationServiceOperationContext;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationElementReferenceTokenizer implements ElementHandleTokenizer {

	private final Map<Class<?>, ConfigurationType> configurationTypes;
	private final ElementHandleResolverService handleResolverService;
	private final LabelProvider labelProvider;
	private final TransactionAwareConfigurationServiceOperationContext operationContext;

	@Inject
	ConfigurationElementReferenceTokenizer(ElementHandleResolverService handleResolverService,
			LabelProvider labelProvider, Set<ConfigurationType> configurationTypes,
			TransactionAwareConfigurationServiceOperationContext operationContext) {
		this.handleResolverService = handleResolverService;
		this.labelProvider = labelProvider;
		this.configurationTypes = toMap(configurationTypes);
		this.operationContext = operationContext;
	}

	private Map<Class<?>, ConfigurationType> toMap(Set<ConfigurationType> types) {
		// Collectors.toMap throws IllegalStateException if two types share a configuration class,
		// so such a set fails construction.
		return types.stream().collect(Collectors.toMap(t -> t.getConfigurationClass(), t -> t));
	}

	@Override
	public Set<String> tokenize(final ElementHandle handle) {
		if (configurationTypeExistsAndIsAvailable(handle)) {
			ImmutableSet.Builder<String> tokens = ImmutableSet.builder();
			// The id is always a token, even when resolving fails; if the label equals the id, the
			// set keeps one entry.
			String elementId = getElementIdFromHandleId(handle.getId());
			tokens.add(elementId);

			Optional<String> label = getLabel(handleResolverService.resolveSafely(handle));
			if (label.isPresent()) {
				tokens.add(label.get());
			}
			return tokens.build();
		} else {
			return ImmutableSet.of();
		}
	}

	private boolean configurationTypeExistsAndIsAvailable(ElementHandle handle) {
		// The class lookup is exact, so a handle for a subclass gets no tokens. The lookup runs
		// first, so the operation context is read only for registered classes.
		return configurationTypes.get(handle.getElementClass()) != null
				&& operationContext.read(configuration -> configuration.isAvailable(handle.getElementClass()));
	}

	private Optional<String> getLabel(Optional<Object> resolved) {
		return resolved.map(o -> labelProvider.getLabel(o));
	}

	String getElementIdFromHandleId(Object id) {
		Preconditions.checkNotNull(id);
		// An ArtifactRepositoryHandle contributes its getId() value; any other id uses toString(),
		// so an Integer 42 becomes "42".
		if (id instanceof ArtifactRepositoryHandle) {
			return ((ArtifactRepositoryHandle) id).getId();
		} else {
			return id.toString();
		}
	}

}
