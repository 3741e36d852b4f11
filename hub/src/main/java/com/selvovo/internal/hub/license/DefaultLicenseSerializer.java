/*
 * Converts licenses to and from JSON with Gson and performs no signature check. It is marked
 * @NonVerifying so it can be injected as the base serializer. Each call builds a new Gson from the
 * shared configurator, plus ISO-8601 adapters for LocalDate and Instant, a Duration adapter, and a
 * factory that hands LicenseEnabledFeature to an adapter given the registered features.
 */
package com.selvovo.internal.hub.license;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.GsonBuilderConfigurator;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseSerializer;
import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.license.NonVerifying;
import com.selvovo.hub.serialization.DurationTypeAdapter;
import com.selvovo.hub.serialization.InstantIso8601TypeAdapter;
import com.selvovo.hub.serialization.LocalDateIso8601TypeAdapter;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@NonVerifying
public class DefaultLicenseSerializer extends LicenseSerializer {

	private final Set<LicensedFeature<?>> licensedFeatures;

	@Inject
	public DefaultLicenseSerializer(Set<LicensedFeature<?>> licensedFeatures) {
		// The set is copied into an immutable one once, so later changes to the injected set do
		// not reach the adapter.
		this.licensedFeatures = ImmutableSet.copyOf(licensedFeatures);
	}

	@Override
	public License deserialize(String serializedLicense) {
		checkNotNull(serializedLicense);
		License license;
		try {
			license = createGson().fromJson(serializedLicense, License.class);
		} catch (JsonSyntaxException e) {
			// Malformed JSON becomes the exception built from a ValidationStatus with the message
			// Invalid license, keeping the Gson error attached.
			throw ValidationStatus.builder().add("Invalid license.", e).toException();
		}

		// Gson returns null for empty input, and that case is rejected here with the message
		// Expected a license.
		return checkNotNull(license, "Expected a license");
	}

	@Override
	public String serialize(License license) {
		return createGson().toJson(checkNotNull(license));
	}

	private Gson createGson() {
		return createGsonBuilder().create();
	}

	/**
	 * Returns the configured builder without creating a Gson; createGson calls it on every use, so
	 * no Gson instance is cached.
	 */
	GsonBuilder createGsonBuilder() {
		GsonBuilder builder = new GsonBuilder();
		GsonBuilderConfigurator.create().configure(builder);
		builder.registerTypeAdapter(LocalDate.class, new LocalDateIso8601TypeAdapter());
		builder.registerTypeAdapter(Instant.class, new InstantIso8601TypeAdapter());
		builder.registerTypeAdapter(Duration.class, new DurationTypeAdapter());

		// The anonymous factory captures this instance's licensedFeatures, so every adapter it
		// creates works against the same immutable set.
		builder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(LicenseEnabledFeature.class) {
			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new LicenseEnabledFeatureTypeAdapter(gson, licensedFeatures);
			}
		});
		return builder;
	}
}
