/*
 * Produces encrypted or decrypted entities by walking every schema field of the builder returned
 * by copy and changing the values that need protection, then building the result with create.
 * Secret fields must be String-typed and pass whole through the StringEncryptor. ProxySettings
 * fields keep their location and username and have only their password transformed. Empty
 * attributes are skipped in both directions.
 */
package com.selvovo.hub.security;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ProxySettings;

public abstract class EntityEncryptor<E extends Entity, B extends MutableEntity> {

	private final StringEncryptor stringEncryptor;

	protected EntityEncryptor(StringEncryptor stringEncryptor) {
		this.stringEncryptor = checkNotNull(stringEncryptor, "Must provide stringEncryptor");
	}

	public E encrypt(E entity) {
		checkNotNull(entity, "Must provide an entity");
		B builder = copy(entity);
		// The secret check comes before the ProxySettings check. A secret ProxySettings field
		// therefore reaches castFieldTypeString and fails its checkState instead of being handled
		// as proxy settings.
		for (Field<?> field : builder.getSchema().getFields()) {
			// Because of this skip, getAttributeChecked below is only reached for fields that hold
			// a value.
			if (builder.isAttributeEmpty(field)) {
				continue;
			}
			if (field.isSecret()) {
				encryptValue(builder, castFieldTypeString(field));
			} else if (field.getType() == ProxySettings.class) {
				encryptProxySettings(builder, castFieldTypeProxySettings(field));
			}
		}
		return create(builder);
	}

	public E decrypt(E entity) {
		checkNotNull(entity, "Must provide an entity");
		B builder = copy(entity);
		// Mirrors encrypt field by field, so each value encrypt changed comes back through the
		// same branch.
		for (Field<?> field : builder.getSchema().getFields()) {
			if (builder.isAttributeEmpty(field)) {
				continue;
			}
			if (field.isSecret()) {
				decryptValue(builder, castFieldTypeString(field));
			} else if (field.getType() == ProxySettings.class) {
				decryptProxySettings(builder, castFieldTypeProxySettings(field));
			}
		}
		return create(builder);
	}

	protected abstract E create(B builder);

	protected abstract B copy(E entity);

	private void decryptProxySettings(B repositoryBuilder, Field<ProxySettings> field) {
		ProxySettings proxySettings = repositoryBuilder.getAttributeChecked(field);
		String password = proxySettings.getPassword();
		// Proxy settings without a password stay unchanged, and nothing is passed to the
		// encryptor.
		if (password != null) {
			// ProxySettings is rebuilt rather than modified, keeping location and username and
			// swapping only the password for its decrypted form.
			ProxySettings encryptedProxySettings = ProxySettings.create(proxySettings.getLocation(),
					proxySettings.getUsername(), stringEncryptor.decrypt(password));
			repositoryBuilder.setAttribute(field, encryptedProxySettings);
		}
	}

	private void decryptValue(B repositoryBuilder, Field<String> field) {
		repositoryBuilder.setAttribute(field,
				stringEncryptor.decrypt(repositoryBuilder.getAttributeChecked(field)));
	}


	private void encryptProxySettings(B builder, Field<ProxySettings> field) {
		ProxySettings proxySettings = builder.getAttributeChecked(field);
		String password = proxySettings.getPassword();
		if (password != null) {
			ProxySettings encryptedProxySettings = ProxySettings.create(proxySettings.getLocation(),
					proxySettings.getUsername(), stringEncryptor.encrypt(password));
			builder.setAttribute(field, encryptedProxySettings);
		}
	}

	private void encryptValue(B builder, Field<String> field) {
		builder.setAttribute(field, stringEncryptor.encrypt(builder.getAttributeChecked(field)));
	}

	@SuppressWarnings("unchecked")
	private Field<ProxySettings> castFieldTypeProxySettings(Field<?> field) {
		// Guards the unchecked cast below. Callers reach this only after the same type test, so
		// the check holds on every path shown.
		checkState(field.getType() == ProxySettings.class);
		return (Field<ProxySettings>) field;
	}

	@SuppressWarnings("unchecked")
	private Field<String> castFieldTypeString(Field<?> field) {
		// A secret field of any other type aborts the whole encrypt or decrypt with
		// IllegalStateException, naming the field and its type.
		checkState(String.class == field.getType(), "Field %s cannot be encrypted because it is of type %s",
				field.logIdentity(),
				field.getType().getSimpleName());
		return (Field<String>) field;
	}

}
