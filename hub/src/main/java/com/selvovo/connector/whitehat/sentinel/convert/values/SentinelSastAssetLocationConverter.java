package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.whitehat.sentinel.model.SentinelSastAsset;

import java.net.URI;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The browser address of an application, {location}/application/{id}.
 */
public class SentinelSastAssetLocationConverter implements ToEntityValueConverter<SentinelSastAsset, URI> {

	/**
	 * Set by injection, so this converter must come from the injector and not be created with new.
	 */
	@Inject
	private ArtifactRepository repository;

	@Override
	public @Nullable URI toEntityValue(Entity from, Field<URI> to, SentinelSastAsset fromValue) {
		// An application with id 7 gives {location}/application/7. An application without an id
		// gives {location}/application/null.
		return SentinelLocations.location(repository, "application", fromValue.getId());
	}
}
