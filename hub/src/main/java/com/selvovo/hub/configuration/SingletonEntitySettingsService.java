/*
 * Specializes singleton settings for schema-based entities. Defaults come from
 * createDefaultSettings, and validation uses the entity's own validate. When stored settings are
 * read, each schema field whose attribute is empty is filled from a fresh default instance through
 * a mutable working copy, and the result is then rebuilt with create.
 */
package com.selvovo.hub.configuration;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public abstract class SingletonEntitySettingsService<T extends Entity, B extends MutableEntity> extends
		SingletonSettingsService<T> {

	protected SingletonEntitySettingsService(Supplier<ConfigurationPersistenceService<T>> configurationService) {
		super(configurationService);
	}

	@Override
	public T retrieveDefaultSettings() {
		return createDefaultSettings();
	}


	@Override
	protected T initializeNewSettings(T existingSettings) {
		List<Field<?>> fieldsToSetToDefault = existingSettings.getSchema().getFields().stream()
				.filter(existingSettings::isAttributeEmpty).collect(Collectors.toList());
		// With no empty fields, the stored instance is returned unchanged and no default is built.
		if (fieldsToSetToDefault.isEmpty()) {
			return existingSettings;
		}

		T defaultSettings = createDefaultSettings();
		B builder = toWorkingCopy(existingSettings);
		for (Field<?> field : fieldsToSetToDefault) {
			setAttribute(defaultSettings, builder, field);
		}
		return create(builder);
	}

	/**
	 * Binding V keeps the field and its copied value of matching types.
	 */
	private <V> void setAttribute(Entity entity, MutableEntity builder, Field<V> field) {
		builder.setAttribute(field, entity.getAttribute(field));
	}

	@Override
	protected void checkValid(T settings) {
		ValidationStatus validationStatus = settings.validate();
		if (validationStatus.isError()) {
			throw new ValidationException(validationStatus);
		}
	}

	protected abstract B toWorkingCopy(T settings);

	protected abstract T create(B settings);

}
