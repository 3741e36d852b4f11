package com.selvovo.artifacts.spi.conversion;

import com.google.common.reflect.TypeParameter;
import com.google.common.reflect.TypeToken;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.lang.reflect.Type;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A value of the repository on its way into a field. The {@code as} methods say which type the value has, for
 * choosing the converter when the value's class alone does not tell (such as lists and maps).
 */
public class ToEntityValue {

	private final Conversions conversions;

	private final MutableEntity entity;

	private final @Nullable Object value;

	/**
	 * Null until an as method names the type; until then the value's class alone has to choose the
	 * converter.
	 */
	private final @Nullable TypeToken<?> sourceType;

	ToEntityValue(Conversions conversions, MutableEntity entity, @Nullable Object value,
			@Nullable TypeToken<?> sourceType) {
		this.conversions = conversions;
		this.entity = entity;
		this.value = value;
		this.sourceType = sourceType;
	}

	/**
	 * Each as method returns a new instance and leaves this one unchanged, so one value can be
	 * tried with several declared types.
	 */
	public ToEntityValue as(Type type) {
		return new ToEntityValue(conversions, entity, value, TypeToken.of(type));
	}

	public <T> ToEntityValue asListOf(Class<T> elementType) {
		return new ToEntityValue(conversions, entity, value, Conversions.listOf(TypeToken.of(elementType)));
	}

	public <K, V> ToEntityValue asMapOf(Class<K> keyType, Class<V> valueType) {
		return new ToEntityValue(conversions, entity, value, mapOf(keyType, valueType));
	}

	public <K, V> ToEntityValue asListOfMap(Class<K> keyType, Class<V> valueType) {
		return new ToEntityValue(conversions, entity, value, Conversions.listOf(mapOf(keyType, valueType)));
	}

	/**
	 * Converts the value for the field and sets it on the entity.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void applyTo(Field<?> field) {
		// The raw cast is needed because the field's type argument is unknown here; the converted
		// value is set unchecked.
		Object converted = conversions.toEntityValue(entity, field, value, sourceType);
		entity.setAttribute((Field) field, converted);
	}

	/**
	 * The value converted for the field, without setting it.
	 */
	@SuppressWarnings("unchecked")
	public <T> @Nullable T toTypeOf(Field<T> field) {
		// Unchecked cast: a converter returning the wrong type fails only where the caller uses
		// the result.
		return (T) conversions.toEntityValue(entity, field, value, sourceType);
	}

	public <T> @Nullable T toTypeOf(FieldTemplate<T> template) {
		// The template is resolved in this entity's own schema before converting.
		return toTypeOf(entity.getSchema().getFieldChecked(template));
	}

	/**
	 * Converts the value for the entity's field of the template and sets it.
	 */
	public void applyTo(FieldTemplate<?> template) {
		applyTo(entity.getSchema().getFieldChecked(template));
	}

	/**
	 * The anonymous subclass captures Map<K, V>; each where replaces a type variable, so
	 * mapOf(String.class, Integer.class) gives Map<String, Integer>. Without it the token would
	 * keep K and V.
	 */
	static <K, V> TypeToken<Map<K, V>> mapOf(Class<K> keyType, Class<V> valueType) {
		return new TypeToken<Map<K, V>>() {

			private static final long serialVersionUID = 1L;
		}.where(new TypeParameter<K>() {
		}, TypeToken.of(keyType)).where(new TypeParameter<V>() {
		}, TypeToken.of(valueType));
	}
}
