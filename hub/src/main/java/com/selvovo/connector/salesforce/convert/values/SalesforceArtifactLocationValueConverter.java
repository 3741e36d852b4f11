package com.selvovo.connector.salesforce.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.salesforce.model.SalesforceObject;

import java.net.URI;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A type converter that can convert a Salesforce object to the {@link URI} of its location in the repository.
 */
class SalesforceArtifactLocationValueConverter implements ToEntityValueConverter<SalesforceObject, URI> {
	@Inject
	private ArtifactRepository repository;

	/**
	 * The object id is appended after a slash with no escaping, so the URI is valid only if the id
	 * holds legal URI characters.
	 */
	@Override
	@Nullable
	public URI toEntityValue(Entity parent, Field<URI> field, SalesforceObject value) {
		// the location is created manually as a String from the repository location and the object id
		return URI.create(repository.getNormalizedLocation().toString() + "/" + value.getId());
	}

}
