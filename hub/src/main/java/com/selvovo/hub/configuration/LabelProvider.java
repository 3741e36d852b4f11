package com.selvovo.hub.configuration;

import com.google.common.base.Preconditions;

import java.text.MessageFormat;

/**
 * Service to provide a human-readable label for a given configuration element, optimized to disambiguate element
 * references in a configuration.
 */
public abstract class LabelProvider {

	/**
	 *
	 * @param elementClass
	 * @return true if this provider can supply a label for the given class of element
	 */
	public abstract boolean supportsConfigurationType(Class<?> elementClass);

	/**
	 * @param element
	 *            the element
	 * @return the label value, if any
	 */
	public String getLabel(Object element) {
		Preconditions.checkNotNull(element, "Must provide an element");
		// Rejects classes this provider does not support before createLabel is called, naming the
		// simple class name in the message.
		Preconditions.checkArgument(supportsConfigurationType(element.getClass()),
				MessageFormat.format("Label for type {0} cannot be provided", element.getClass()
						.getSimpleName()));
		// createLabel must not return null; a null label fails here.
		return Preconditions.checkNotNull(createLabel(element));
	}

	protected abstract String createLabel(Object element);
}
