/*
 * Builds lowercase search text for a configuration delta. It resolves a label for each created,
 * updated and removed element and joins the labels with single spaces.
 */
package com.selvovo.hub.configuration.delta.sql;

import com.google.common.collect.Streams;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;

import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaSearchTextProvider {

	private final LabelProvider labelProvider;

	@Inject
	protected ConfigurationDeltaSearchTextProvider(LabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	/**
	 * Labels come in the order created, updated, removed, and for an update only the element after
	 * the change is used. A delta with no elements yields an empty string. Lowercasing with a
	 * fixed English locale gives the same text whatever the default locale is.
	 */
	public String toSearchText(ConfigurationDelta delta) {
		return Streams
				.concat(delta.getCreatedElements().stream(),
						delta.getUpdatedElements().stream()
								.map(ConfigurationUpdateDelta::getUpdatedElement),
						delta.getRemovedElements().stream())
				.map(labelProvider::getLabel)
				.map(s -> s.toLowerCase(Locale.ENGLISH))
				.collect(Collectors.joining(" "));
	}
}
