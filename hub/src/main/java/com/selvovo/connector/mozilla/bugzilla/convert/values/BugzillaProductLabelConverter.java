/*
 * Maps value-with-label options to and from the strings Bugzilla sends. For the product field the
 * label is the model value; for every other field it is the id. Inbound strings are looked up by
 * label in the options from the injected provider and created there if absent. The exception is a
 * product missing from those options, which is fetched from the server through the REST client.
 * Empty or null input gives null.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProduct;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProductApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaProductLabelConverter implements ToModelValueConverter<ValueWithLabel, String>,
		ToEntityValueConverter<String, ValueWithLabel> {
	@Inject
	private RestClient client;

	@Inject
	private ArtifactOptionsProvider provider;

	@Override
	public @Nullable String toModelValue(final Entity entity, final Field<ValueWithLabel> field, final ValueWithLabel value) {
		// Example: an option with id "3" and label "A" is sent as "A" for the product field and as
		// "3" for any other field.
		if (BugzillaArtifactSchema.PRODUCT.equals(field)) {
			return value.getLabel();
		}

		return value.getId();
	}

	@Override
	public @Nullable ValueWithLabel toEntityValue(final Entity entity, final Field<ValueWithLabel> field, final String value) {
		if (!Strings.isNullOrEmpty(value)) {
			// A product label not among the provider's options is fetched from the server instead
			// of being created locally.
			if (BugzillaArtifactSchema.PRODUCT.equals(field) && !provider.getOptions(entity, field).hasByLabel(value)) {
				return getMissingProductFromServer(value);
			}
			return provider.getOptions(entity, field).getOrCreateByLabel(value);
		}
		return null;
	}

	private ValueWithLabel getMissingProductFromServer(final String value) {
		// The query asks only for the named product's name, id, has_unconfirmed and
		// default_milestone; if the response yields no single object, an IllegalStateException
		// naming the product is thrown.
		return client.createGet("/product?names={value}&include_fields=name,id,has_unconfirmed,default_milestone", value)
				.execute(BugzillaProductApiListResponse.class)
				.getPayload()
				.getSingleObject()
				.map(BugzillaProduct::toValueWithLabel)
				.orElseThrow(() -> new IllegalStateException(MessageFormat.format("Product {0} not found", value)));
	}
}
