/*
 * Converts an integration style to and from a bare JSON string that holds its id. Reading looks
 * the id up in the fixed set of known styles; an unknown id fails with a message listing every
 * known id.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.hub.integration.IntegrationStyle;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Set;

class IntegrationStyleTypeAdapter extends AbstractTypeAdapter<IntegrationStyle> {

	private final Set<IntegrationStyle> integrationStyles;

	public IntegrationStyleTypeAdapter(Set<IntegrationStyle> integrationStyles) {
		this.integrationStyles = integrationStyles;
	}

	@Override
	protected IntegrationStyle readValue(JsonReader reader) throws IOException {
		// The token must be a string. Ids are compared with exact, case-sensitive equals, and the
		// first matching style in set iteration order is returned.
		String styleId = reader.nextString();
		for (IntegrationStyle integrationStyle : integrationStyles) {
			if (integrationStyle.getId().equals(styleId)) {
				return integrationStyle;
			}
		}
		throw new IllegalStateException(MessageFormat.format(
				"Integration style \"{0}\" is not valid, known integration styles are {1}", styleId,
				readbleIntegrationStyles()));
	}

	/**
	 * A tree set sorts the ids and collapses duplicates, so the message is stable: styles with ids
	 * "b" and "a" give "a, b".
	 */
	private String readbleIntegrationStyles() {
		Set<String> styleIds = Sets.newTreeSet();
		for (IntegrationStyle integrationStyle : integrationStyles) {
			styleIds.add(integrationStyle.getId());
		}
		return Joiner.on(", ").join(styleIds);
	}

	@Override
	protected void writeValue(JsonWriter writer, IntegrationStyle value) throws IOException {
		// Only the id is written, the same form that readValue accepts back.
		writer.value(value.getId());
	}

}
