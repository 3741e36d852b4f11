/*
 * Delegates each attribute to the first listed converter that accepts it. The list is copied into
 * an immutable list at construction, so later changes to the caller's list have no effect.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ToscaCompositeFieldConverter {

	private final List<ToscaFieldConverter> converters;

	protected ToscaCompositeFieldConverter(List<ToscaFieldConverter> converters) {
		this.converters = ImmutableList.copyOf(converters);
	}

	public boolean canConvert(ToscaTypeAttribute attribute) {
		return converters.stream().anyMatch(converter -> converter.canConvert(attribute));
	}

	/**
	 * Throws a ConnectorException naming the attribute when no converter matches, so callers test
	 * canConvert first. A null result comes from the chosen converter, for example for an unnamed
	 * attribute.
	 */
	public @Nullable Field<?> convert(ToscaTypeAttribute attribute) {
		return getConverter(attribute).convert(attribute);
	}

	private ToscaFieldConverter getConverter(ToscaTypeAttribute attribute) {
		for (ToscaFieldConverter converter : converters) {
			if (converter.canConvert(attribute)) {
				return converter;
			}
		}
		throw new ConnectorException(
				String.format("Attribute '%s' of type '%s' is not supported", attribute.getName(), attribute.getType()));
	}

}
