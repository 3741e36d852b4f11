/*
 * Builds AuthenticationSettings from a JSON-like map sent over REST. The map is re-serialized with
 * Gson into a RestEntity, whose embedded schema becomes the schema of a new settings builder.
 * Secret field values from the entity's original settings are copied in before the request values
 * are marshalled onto the builder. If the result carries an authenticator id, the authenticator is
 * looked up from the connector of the target repository builder, and attributes are copied by
 * field identity into that authenticator's schema scope and then into a builder the authenticator
 * creates. Without an authenticator id, the marshalled builder is returned as it is.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.authentication.AuthenticationSchemaScope;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.AuthenticationSettingsFields;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicateFactory;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MapToAuthenticationSettingsValueTransformation extends
		AbstractValueTransformation<Map, AuthenticationSettings> {

	@Autowired
	private Gson gson;
	private final SchemaModelConverter schemaModelConverter;
	private final Provider<EntityMarshaller> entityMarshaler;
	private final ConnectorDiscoveryService connectorDiscoveryService;

	@Inject
	MapToAuthenticationSettingsValueTransformation(SchemaModelConverter schemaModelConverter,
			Provider<EntityMarshaller> entityMarshaler, ConnectorDiscoveryService connectorDiscoveryService) {
		super("map-to-authentication-settings", "Map to Authentication Settings", ValueType.create(Map.class),
				ValueType.create(AuthenticationSettings.class));
		this.schemaModelConverter = schemaModelConverter;
		this.entityMarshaler = entityMarshaler;
		this.connectorDiscoveryService = connectorDiscoveryService;
	}

	@Override
	@Nullable
	public AuthenticationSettings transform(ValueTransformationContext context, @Nullable Map value)
			throws ValidationException {
		// An empty map is treated like null, so clearing the field in a request yields no settings
		// instead of a validation error.
		if (value == null || value.isEmpty()) {
			return null;
		}

		RestEntity restAuthenticationSettings = deserializeAuthenticationSettings(value);
		Schema schema = getAuthenticationSettingsSchema(restAuthenticationSettings);

		// An empty anonymous subclass is used to construct the builder directly from the schema
		// the request supplies.
		AuthenticationSettingsBuilder builder = new AuthenticationSettingsBuilder(schema) {
		};

		// Runs before marshalling, so the builder already holds the stored secret values when the
		// request values are applied to it.
		preserveSecretFieldValues(context, builder);

		// The options callback ignores both arguments and returns empty Options for every field it
		// is asked about.
		entityMarshaler.get().marshalToMutableEntity(restAuthenticationSettings, builder, (x, y) -> Options.create());

		// Chooses between rebuilding through the connector's authenticator and returning the
		// marshalled builder's result, depending on whether an authenticator id is present.
		return createPopulatedAuthenticationSettingsFromConnectorAuthenticationSettingsSchema(context, builder);
	}

	private void preserveSecretFieldValues(ValueTransformationContext context, AuthenticationSettingsBuilder builder) {
		getOriginalAuthenticationSettings(context).ifPresent(s -> copySecretFieldValues(s, builder));
	}

	private Optional<AuthenticationSettings> getOriginalAuthenticationSettings(ValueTransformationContext context) {
		return getFromContext(context, EntityContext::getOriginalValue, AuthenticationSettings.class);
	}

	/**
	 * Only fields flagged secret are copied, and any that the new schema lacks are skipped instead
	 * of failing the copy.
	 */
	private void copySecretFieldValues(AuthenticationSettings settings, AuthenticationSettingsBuilder builder) {
		List<Field<?>> secretFields = FieldIterable.from(settings).stream().filter(Field::isSecret)
				.collect(Collectors.toList());

		EntityAttributeCopier.from(settings).to(builder).sourceFields(secretFields).skipMissingTargetFields().copy();
	}

	private Schema getAuthenticationSettingsSchema(RestEntity restAuthenticationSettings) {
		RestSchema restSchema = restAuthenticationSettings.getSchema();
		Preconditions.checkNotNull(restSchema, "Cannot deserialize authentication settings without a schema");
		return schemaModelConverter.convertToService(restSchema);
	}

	private RestEntity deserializeAuthenticationSettings(Map map) {
		// Converting the map to JSON and back lets Gson produce a typed RestEntity with its nested
		// schema, instead of walking the map by hand.
		String json = gson.toJson(map);
		return gson.fromJson(json, RestEntity.class);
	}

	private AuthenticationSettings createPopulatedAuthenticationSettingsFromConnectorAuthenticationSettingsSchema(
			ValueTransformationContext context, AuthenticationSettingsBuilder authenticationSettings) {
		return getAuthenticatorId(authenticationSettings)
				.map(id -> createPopulatedAuthenticationSettings(context, id, authenticationSettings))
				.orElseGet(authenticationSettings::create);
	}

	private Optional<String> getAuthenticatorId(AuthenticationSettingsBuilder settings) {
		FieldTemplate<String> field = AuthenticationSettingsFields.AUTHENTICATOR_ID;
		// Empty when the schema has no field matching the authenticator id template, or when that
		// field's value is null, because Optional.map drops null results.
		return FieldIterable.from(settings).fieldTemplate(field).stream().findFirst().map(settings::getAttribute);
	}

	private AuthenticationSettings createPopulatedAuthenticationSettings(ValueTransformationContext context,
			String authenticatorId, AuthenticationSettingsBuilder settings) {
		// Attributes are copied twice: first into the authenticator's schema scope, which is then
		// used to create a builder for that scope, and then into that builder. Fields that the
		// target lacks are skipped at each step.
		ArtifactRepository repository = getRepository(context);
		Authenticator authenticator = getAuthenticator(repository, authenticatorId);
		AuthenticationSchemaScope scope = copyAttributesById(settings, authenticator.getAuthenticationSchemaScope());
		AuthenticationSettingsBuilder withAttributes = copyAttributesById(settings,
				authenticator.newAuthenticationSettingsBuilder(repository, scope));
		return withAttributes.create();
	}

	private ArtifactRepository getRepository(ValueTransformationContext context) {
		// Requires the context target entity to be an ArtifactRepositoryBuilder. Otherwise the
		// Optional is empty and get throws NoSuchElementException. A repository is created from
		// that builder only to reach its connector kind.
		return getFromContext(context, EntityContext::getEntity, ArtifactRepositoryBuilder.class).get().create();
	}

	private Authenticator getAuthenticator(ArtifactRepository repository, String authenticatorId) {
		return connectorDiscoveryService.getConnector(repository.toHandle().getConnectorKind())
				.getAuthenticatorById(authenticatorId);
	}

	private <T extends MutableEntity> T copyAttributesById(Entity source, T target) {
		// Fields are paired by identity rather than by position or template, so a value moves only
		// to a target field with the same identity.
		EntityAttributeCopier.from(source).to(target).matchingFieldsOnly(byIdentity()).skipMissingTargetFields().copy();
		return target;
	}

	private FieldPredicateFactory byIdentity() {
		return field -> FieldPredicates.identity(field.getIdentity());
	}

	private <T> Optional<T> getFromContext(ValueTransformationContext context, Function<EntityContext, Object> getter,
			Class<T> objectClass) {
		// Empty when the context has no target, when the getter returns null, or when the value is
		// not an instance of the requested class.
		return context.getTarget().map(getter).filter(objectClass::isInstance).map(objectClass::cast);
	}

}
