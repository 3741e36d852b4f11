/*
 * Turns a Salesforce URL string into a URI, treating root-relative paths as belonging to the
 * repository.
 */
package com.selvovo.connector.salesforce.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.net.URI;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class SalesforceUriValueConverter implements ToEntityValueConverter<String, URI> {

	@Inject
	private ArtifactRepository repository;

	@Override
	@Nullable
	public URI toEntityValue(Entity parent, Field<URI> field, String value) {
		// relative values are resolved against the repository location
		if (value.startsWith("/")) {
			return URI.create(repository.getNormalizedLocation().toASCIIString() + value);
		} else {
			return URI.create(value);
		}

	}

}
