/*
 * Defines the fields a LeanKit repository connection is configured with. These are its location, a
 * required username and password mapped onto the framework's standard credential fields, proxy and
 * throttling settings, and a deprecated switch. That switch exposes each card type as its own
 * artifact type, and usesSpecificCardType reads it from a repository's attributes.
 */
package com.selvovo.connector.leankit;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class LeanKitRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField()
			.description("Valid locations are of the form https://myaccount.leankit.example.").create();

	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required()
			.create();

	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required()
	        .create();

	/**
	 * The field's identity is set explicitly to useCardTypeAsArtifactType instead of relying on
	 * the label.
	 */
	public static final Field<Boolean> USE_SPECIFIC_CARD_TYPE = Fields.newBooleanField()
			.label("Use Card Type as Artifact Type (Deprecated)").identity("useCardTypeAsArtifactType")
			.description("This setting defines how card types are differentiated. Enable this setting to expose card "
					+ "types as different artifacts (legacy behaviour, deprecated). If disabled (default), there will be "
					+ "only one artifact type ('Card') available, and card types will be exposed via a separate field.")
			.create();

	public static boolean usesSpecificCardType(ArtifactRepository repository) {
		// A missing attribute counts as false, matching the disabled default described on the
		// field; only an explicit true enables card types as artifact types.
		Boolean useSpecificCardType = repository.getAttribute(USE_SPECIFIC_CARD_TYPE);
		return (useSpecificCardType != null && useSpecificCardType);
	}

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
