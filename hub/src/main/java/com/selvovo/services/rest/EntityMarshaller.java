/*
 * Converts between domain entities and REST entities in both directions. Outbound, toRestEntity
 * builds the REST schema with isSupported as a filter, then marshalToRest turns each field value
 * into a REST value: secret fields become a RestSecretString, and other fields go through a
 * transformation picked from the strict registry by the field's value type and the matching
 * RestField. Inbound, marshalToMutableEntity checks that every attribute key names a schema field.
 * It then walks the fields in the order EntityMarshallerFieldOrderService gives and clears, skips
 * or converts and sets each attribute present in the payload. Both registries are built once in
 * the constructor from the same list of transformations and differ only in the
 * Map-to-ValueWithLabel variant they hold.
 */
package com.selvovo.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.internal.services.rest.converters.AuthenticationSettingsToRestEntityValueTransformation;
import com.selvovo.internal.services.rest.converters.FileToOptionTransformation;
import com.selvovo.internal.services.rest.converters.FileToRestFileValueTransformation;
import com.selvovo.internal.services.rest.converters.MapToAuthenticationSettingsValueTransformation;
import com.selvovo.internal.services.rest.converters.MapToFileValueTransformation;
import com.selvovo.internal.services.rest.converters.MapToProxySettingsValueTransformation;
import com.selvovo.internal.services.rest.converters.MapToValueWithLabelTransformation;
import com.selvovo.internal.services.rest.converters.OptionToValueWithLabelTransformation;
import com.selvovo.internal.services.rest.converters.ProxySettingsToRestProxySettingsValueTransformation;
import com.selvovo.internal.services.rest.converters.ValueWithLabelToOptionTransformation;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestSecretString;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.OptionsStrategy;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class EntityMarshaller {

	/**
	 * Strict registry, used by isSupported, by outbound transformation selection and by strict
	 * inbound marshalling.
	 */
	private final ValueTransformationRegistry valueTransformationRegistry;
	/**
	 * Used only by marshalToMutableEntityLenient; it differs from the strict registry only in its
	 * Map-to-ValueWithLabel transformation.
	 */
	private final ValueTransformationRegistry lenientValueTransformationRegistry;
	private final SchemaModelConverter schemaModelConverter;
	private final ValueTypeService valueTypeService;
	/**
	 * Decides the order in which inbound attributes are written, so that dependent fields are set
	 * after the fields they rely on.
	 */
	private final EntityMarshallerFieldOrderService entityMarshallerFieldOrderService;

	@Inject
	EntityMarshaller(ValueTransformationRegistryBuilderFactory valueTransformationRegistryBuilderFactory,
			SchemaModelConverter schemaModelConverter, ValueTypeService valueTypeService,
			EntityMarshallerFieldOrderService entityMarshallerFieldOrderService) {
		Preconditions.checkNotNull(valueTransformationRegistryBuilderFactory);
		// Each registry is built from the result of its own createBuilder call; the boolean
		// chooses the lenient or strict Map-to-ValueWithLabel class.
		this.valueTransformationRegistry = createValueTransformationRegistry(
				valueTransformationRegistryBuilderFactory.createBuilder(), false);
		this.lenientValueTransformationRegistry = createValueTransformationRegistry(
				valueTransformationRegistryBuilderFactory.createBuilder(), true);
		this.schemaModelConverter = schemaModelConverter;
		this.valueTypeService = valueTypeService;
		this.entityMarshallerFieldOrderService = entityMarshallerFieldOrderService;
	}

	public RestEntity toRestEntity(Entity entity, OptionsStrategy optionsStrategy) {
		Preconditions.checkNotNull(entity, "Must provide an entity");
		Preconditions.checkNotNull(optionsStrategy, "Must provide an optionsStrategy");

		RestEntity modelEntity = new RestEntity();
		// The schema is set before any attribute because marshalToRest reads
		// restEntity.getSchema() to find the RestField that guides transformation choice.
		modelEntity.setSchema(schemaModelConverter.toRestSchema(entity.getSchema(), optionsStrategy,
				this::isSupported));

		// Covers every field of the entity schema, in the order getFields returns them.
		for (Field<?> field : entity.getSchema().getFields()) {
			marshalToRest(field, entity, modelEntity);
		}

		return modelEntity;
	}

	/**
	 * Marshal the provided field within the provided <code>entity</code> to the provided
	 * <code>restEntity</code>
	 */
	public void marshalToRest(Field<?> field, Entity entity, RestEntity restEntity) {
		Preconditions.checkNotNull(field, "Must provide a field");
		Preconditions.checkNotNull(entity, "Must provide an entity");
		Preconditions.checkNotNull(restEntity, "Must provide a restEntity");

		String id = field.getIdentity();

		Object value;
		// Secret values never leave the entity; the REST value carries only whether the attribute
		// is empty, and a non-String secret field throws IllegalArgumentException.
		if (field.isSecret()) {
			Preconditions.checkArgument(field.getType().equals(String.class),
					"Only secret String fields are supported. Cannot support %s", field.logIdentity());

			value = new RestSecretString(entity.isAttributeEmpty(field));
		} else {
			// The RestField is looked up by identity only when the REST entity has a schema; with
			// no schema the Optional is empty and selection falls back to the first builder.
			value = getModelValue(field, entity, Optional.ofNullable(restEntity.getSchema())
					.map(schema -> schema.getFieldById(field.getIdentity())));
		}

		// The value is null when the entity attribute is unset, since getModelValue returns null
		// before any transformation lookup.
		restEntity.setAttribute(id, value);
	}

	public boolean isSupported(Field<?> field) {
		Preconditions.checkNotNull(field, "Must provide a field");
		// A field counts as supported when the strict registry has at least one builder whose
		// source is the field's value type; the lenient registry is not consulted.
		return !valueTransformationRegistry.getTransformationBuildersBySourceValueType(ValueType.create(field))
				.isEmpty();
	}

	public void marshalToMutableEntity(RestEntity restEntity, MutableEntity mutableEntity,
			OptionsProvider optionsProvider) {
		// The final true selects the strict registry in the shared implementation.
		marshalToMutableEntity(restEntity, mutableEntity, optionsProvider, true);
	}

	public void marshalToMutableEntityLenient(RestEntity restEntity, MutableEntity mutableEntity,
			OptionsProvider optionsProvider) {
		marshalToMutableEntity(restEntity, mutableEntity, optionsProvider, false);
	}

	@Nullable
	@SuppressWarnings("null")
	private <T> Object getModelValue(Field<T> field, Entity entity, Optional<RestField> restField) {
		// Returning null here means an unset attribute never needs a transformation, so it cannot
		// fail on an unsupported type.
		T value = entity.getAttribute(field);
		if (null == value) {
			return null;
		}

		// TODO: provide a key SPI so the user of EntityMarshaller can set up
		// the context correctly?
		Optional<EntityContext> context = Optional.of(EntityContexts.create(entity, ImmutableList.of(field),
				(k1, k2) -> Options.create()));
		ValueTransformationContext.create(Optional.empty(), Optional.empty(), context, context);
		// The entity context covers only this field, and its options function returns empty
		// Options for any pair of keys; the same context fills both entity positions.
		return getValueTransformationChecked(field, restField).transform(
				ValueTransformationContext.create(Optional.empty(), Optional.empty(), context, context), value);
	}

	@SuppressWarnings("unchecked")
	private void marshalToMutableEntity(RestEntity restEntity, MutableEntity mutableEntity,
			OptionsProvider optionsProvider, boolean isStrict) {
		Preconditions.checkNotNull(restEntity, "Must provide a restEntity");
		Preconditions.checkNotNull(mutableEntity, "Must provide a mutableEntity");
		Preconditions.checkNotNull(optionsProvider, "Must provide an optionsProvider");

		Map<String, Object> attributes = restEntity.getAttributes();
		// A null or empty attribute map is a no-op, so nothing is cleared; attributes missing from
		// a non-empty map are also left untouched.
		if (attributes == null || attributes.isEmpty()) {
			return;
		}
		// Every key is checked before any attribute is written, so an unknown identity is reported
		// before the entity is changed.
		checkValidAttributeIdentities(attributes.keySet(), mutableEntity);

		List<Field<?>> fieldsInPriorityOrder = entityMarshallerFieldOrderService.getSortedFields(mutableEntity.getSchema());
		// Iteration follows the sorted schema fields, not the map's key order. For example, with
		// keys for a String field and an AuthenticationSettings field, the String field is written
		// first.
		for (Field<?> field : fieldsInPriorityOrder) {
			String identity = field.getIdentity();
			if (attributes.containsKey(identity)) {
				marshalToMutableEntity(identity, attributes.get(identity), mutableEntity, optionsProvider, isStrict);
			}
		}

	}

	private void checkValidAttributeIdentities(Collection<String> identities, Entity entity) {
		for (String identity : identities) {
			Field<?> field = entity.getSchema().getFieldByIdentity(identity);
			WebServicePreconditions.validateNotNull(field, "Field with id \"{0}\" not found.", identity);
		}
	}

	@SuppressWarnings("unchecked")
	private void marshalToMutableEntity(String identity, @Nullable Object value, MutableEntity mutableEntity,
			OptionsProvider optionsProvider, boolean isStrict) {
		Field<?> field = getFieldByIdentityChecked(mutableEntity, identity);

		// A null value or an empty string for a File field clears the attribute instead of
		// converting it.
		if (shouldClearAttribute(field, value)) {
			mutableEntity.clearAttribute(field);
		} else {
			if (field.isSecret()) {
				WebServicePreconditions.validateEquals(field.getType(), String.class,
						"Only secret String fields are supported");

				// For secrets the payload is parsed into a RestSecretString. When no value is
				// available the attribute is left unchanged, an available null value clears it,
				// and any other value is converted and set.
				RestSecretString restSecretString = RestSecretString.fromPayload(value);

				if (restSecretString.valueIsAvailable()) {
					Optional<String> newValue = Optional.ofNullable(restSecretString.getValue());
					// an available but absent value clears the attribute
					if (newValue.isPresent()) {
						marshalFieldToMutableEntity(mutableEntity, (Field<String>) field, newValue.get(), optionsProvider,
								isStrict);
					} else {
						mutableEntity.clearAttribute((Field<String>) field);
					}
				}
			} else {
				// The value cannot be null here because shouldClearAttribute already returned true
				// for null.
				marshalFieldToMutableEntity(mutableEntity, (Field<Object>) field, Preconditions.checkNotNull(value),
						optionsProvider, isStrict);
			}
		}
	}

	private boolean shouldClearAttribute(Field<?> field, @Nullable Object value) {
		// Example: a File field with "" gives true, but a String field with "" gives false, so an
		// empty string is stored there.
		return (value == null)
				|| ((field.getType() == File.class) && (value.equals("")));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T> ValueTransformation<T, ?> getValueTransformationChecked(Field<T> field, Optional<RestField> restField) {
		List<ValueTransformationBuilder<?, T, ?>> transformations = (List) valueTransformationRegistry.getTransformationBuildersBySourceValueType(ValueType.create(field));
		// No builder for the field's type throws IllegalArgumentException naming the Java type.
		Preconditions.checkArgument(!transformations.isEmpty(), "Unsupported field type: %s", field.getType().getName());

		// With a single builder the RestField is ignored. With several, the first one whose target
		// matches the RestField wins, and if none match, the first builder the registry returned
		// is used.
		if (transformations.size() > 1) {
			for (ValueTransformationBuilder<?, T, ?> transformation : transformations) {
				if (transformsToTargetRestField(restField, transformation)) {
					return transformation.create();
				}
			}
		}

		return (ValueTransformation<T, ?>) transformations.get(0).create();
	}

	<T> boolean transformsToTargetRestField(Optional<RestField> restField,
			ValueTransformationBuilder<?, T, ?> transformation) {
		// An absent RestField matches nothing, which sends selection to the fallback.
		if (!restField.isPresent()) {
			return false;
		}
		// Select fields match by the target type name "RestOption"; other fields match when the
		// target type name equals the RestField's type string.
		if (isSingleOrMultiSelect(restField.get())) {
			return transformation.getTargetType().getName().equals("RestOption");
		}
		return transformation.getTargetType().getName().equals(restField.get().getType());
	}

	private boolean isSingleOrMultiSelect(RestField restField) {
		// A RestField without a type is treated as not a select.
		if (restField.getType() == null) {
			return false;
		}
		ValueType<?> restValueType = valueTypeService.getValueType(Preconditions.checkNotNull(restField.getType()));
		// With no component types the type itself must be ValueWithLabel (single select);
		// otherwise its one component must be ValueWithLabel (multi select).
		if (restValueType.getComponentTypes().isEmpty()) {
			return ValueWithLabel.class.equals(restValueType.getType());
		}

		// getOnlyElement throws IllegalArgumentException when the type has more than one component
		// type.
		return ValueWithLabel.class.equals(Iterables.getOnlyElement(restValueType.getComponentTypes()).getType());

	}

	/*
	 * S type param acts as a capture of ?
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private <S, M> void marshalFieldToMutableEntity(MutableEntity mutableEntity, Field<S> field, M modelValue,
			OptionsProvider optionsProvider, boolean isStrict) {

		// isStrict true picks the strict registry; the lenient one differs only in how Maps become
		// ValueWithLabel values.
		ValueTransformationRegistry registry = isStrict
				? valueTransformationRegistry
				: lenientValueTransformationRegistry;

		// The builder is keyed by the payload's runtime value type and the field's type. For
		// example, a Double payload for a Long field resolves to doubleToLong.
		ValueTransformationBuilder<?, M, S> transformationBuilder = registry.getTransformationBuilder(
				(ValueType<M>) ValueType.create(modelValue), ValueType.create(field));
		// A missing conversion throws IllegalStateException naming the payload class, field type
		// and field.
		Preconditions.checkState(transformationBuilder != null, "Cannot transform %s to %s for field %s", modelValue
				.getClass().getSimpleName(), field.getType().getSimpleName(), field.logIdentity());

		// The caller's optionsProvider goes into the context so that option-based conversions can
		// resolve values against it.
		EntityContext entityContext = EntityContexts.createWithoutUniqueOptionsProvider(mutableEntity, field,
				optionsProvider);
		ValueTransformationContext context = ValueTransformationContext.create(Optional.empty(), Optional.empty(),
				Optional.of(entityContext), Optional.of(entityContext));
		S value = transformationBuilder.create().transform(context, modelValue);
		mutableEntity.setAttribute(field, value);
	}

	private Field<?> getFieldByIdentityChecked(MutableEntity mutableEntity, String identity) {
		Field<?> fieldOrNull = mutableEntity.getSchema().getFieldByIdentity(identity);
		// validateNotNull's return value is the field, used as the lookup result.
		return WebServicePreconditions.validateNotNull(fieldOrNull, "Field with id \"{0}\" not found.", identity);
	}

	private ValueTransformationRegistry createValueTransformationRegistry(ValueTransformationRegistryBuilder builder,
			boolean lenient) {

		// Only this class depends on the lenient flag; every other transformation is identical in
		// both registries.
		Class<? extends MapToValueWithLabelTransformation> mapToValueWithLabelTransformationClass = lenient ?
				MapToValueWithLabelTransformation.LenientMapToValueWithLabelTransformation.class:
				MapToValueWithLabelTransformation.StrictMapToValueWithLabelTransformation.class;
		// The fallback in getValueTransformationChecked takes the first builder the registry
		// returns for a source type, so keep that in mind when adding a builder for an existing
		// source type.
		return builder
				// Start with the ValueWithLabel->Option and Option->ValueWithLabel
				// transformations.
				.addTransformation(ValueWithLabelToOptionTransformation.class)
				.addTransformation(OptionToValueWithLabelTransformation.class)
				.addTransformation(mapToValueWithLabelTransformationClass)
				/* basic types */
				.copyString().copyLong().copyBoolean().copyDouble()

				// java.net.URI
				.uriToString().stringToUri()

				/* long/double */
				.doubleToLong()

				/* Date/String */
				.dateToStringIso8601().stringToDateIso8601()

				/* long/Duration */
				.durationToLong().longToDuration()

				/* double/Duration */
				.doubleToDuration()

				/* <ThrottlingSettings> */
				.throttlingSettingsToLong().longToThrottlingSettings().doubleToThrottlingSettings()
				/*
				 * ProxySettings
				 */
				.addTransformation(MapToProxySettingsValueTransformation.class)
				.addTransformation(ProxySettingsToRestProxySettingsValueTransformation.class)

				/*
				 * AuthenticationSettings
				 */
				.addTransformation(MapToAuthenticationSettingsValueTransformation.class)
				.addTransformation(AuthenticationSettingsToRestEntityValueTransformation.class)

				/*
				 * File
				 */
				.addTransformation(MapToFileValueTransformation.class)
				.addTransformation(FileToRestFileValueTransformation.class)
				.addTransformation(FileToOptionTransformation.class)

				.create();
	}
}
