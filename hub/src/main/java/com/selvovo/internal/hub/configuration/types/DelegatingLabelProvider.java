/*
 * Chooses a label source per element class: the first injected provider that supports the class
 * wins, and a ReflectiveLabelProvider created here is the fallback. supportsConfigurationType is
 * true if any of these supports the type.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.LabelProvider;

import java.text.MessageFormat;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Implementation of LabelProvider that delegates to all injected label providers. NOTE This is the only label provider
 * that should be used. Inject this in favor of LabelProvider
 */
@Component
@Primary
public class DelegatingLabelProvider extends LabelProvider {
	private final ReflectiveLabelProvider reflectiveLabelProvider;
	private final Set<LabelProvider> delegates;

	@Inject
	public DelegatingLabelProvider(final Set<LabelProvider> labelProviders) {
		// The copy keeps the given set's iteration order, which decides which provider wins when
		// several support a class.
		this.delegates = ImmutableSet.copyOf(labelProviders);
		this.reflectiveLabelProvider = new ReflectiveLabelProvider();
	}

	@Override
	public boolean supportsConfigurationType(Class<?> type) {
		for (LabelProvider labelProvider : delegates) {
			if (labelProvider.supportsConfigurationType(type)) {
				return true;
			}
		}
		return reflectiveLabelProvider.supportsConfigurationType(type);
	}

	@Override
	protected String createLabel(Object element) {
		for (LabelProvider labelProvider : delegates) {
			if (labelProvider.supportsConfigurationType(element.getClass())) {
				return labelProvider.getLabel(element);
			}
		}
		if (reflectiveLabelProvider.supportsConfigurationType(element.getClass())) {
			// The fallback is called through createLabel directly, while delegates are called
			// through getLabel.
			return reflectiveLabelProvider.createLabel(element);
		}
		// Reached only when no provider supports the element's exact runtime class.
		throw new IllegalArgumentException(MessageFormat.format("Label for type {0} cannot be provided", element
				.getClass().getSimpleName()));
	}
}
