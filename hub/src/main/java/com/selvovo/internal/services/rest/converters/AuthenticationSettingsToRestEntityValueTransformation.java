/*
 * Value transformation from AuthenticationSettings to a RestEntity, registered under a fixed id
 * and label with the two value types. It rejects settings whose schema contains any ValueWithLabel
 * field, then marshals the settings without option lists.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationSettingsToRestEntityValueTransformation extends
		ValueTransformation<AuthenticationSettings, RestEntity> {

	/**
	 * Held as a Provider so the marshaller is obtained on each transform call rather than at
	 * construction.
	 */
	private final Provider<EntityMarshaller> entityMarshaller;

	@Inject
	public AuthenticationSettingsToRestEntityValueTransformation(Provider<EntityMarshaller> entityMarshaller) {
		super("authentication-settings-to-rest-entity", "Authentication Settings to Rest Entity",
				ValueType.create(AuthenticationSettings.class), ValueType.create(RestEntity.class));
		this.entityMarshaller = entityMarshaller;
	}

	@Override
	@Nullable
	public RestEntity transform(ValueTransformationContext context, @Nullable AuthenticationSettings value)
			throws ValidationException {

		if (value == null) {
			return null;
		}
		// findAny only needs to show whether one such field exists; the validation fails the
		// request when it does, before any marshalling starts.
		Optional<Field<?>> valueWithLabelField = value.getSchema().getFields().stream()
				.filter(FieldPredicates.ofType(ValueWithLabel.class))
				.findAny();
		WebServicePreconditions.validate(!valueWithLabelField.isPresent(),
				"ValueWithLabel fields are not supported for Authentication Settings");
		// OptionsStrategy.withoutOptions keeps field option lists out of the produced entity.
		return entityMarshaller.get().toRestEntity(value, OptionsStrategy.withoutOptions());
	}

	@Override
	public ValueTransformationBuilder<?, AuthenticationSettings, RestEntity> copy() {
		// Returns a builder seeded from this instance.
		return ValueTransformationBuilder.of(this);
	}
}
