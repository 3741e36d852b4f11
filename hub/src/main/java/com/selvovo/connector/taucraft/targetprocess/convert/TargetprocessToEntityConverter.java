/*
 * Copies the attributes of a Targetprocess assignable entity into a mutable entity, one schema
 * field at a time. The static convert method makes a single-use instance that holds the
 * conversion, the source and the target. It then walks every field of the target's schema. For
 * each field, getFieldValue picks the source value and convertAndSetField chooses a conversion
 * from that value's runtime type and applies it to the field.
 */
package com.selvovo.connector.taucraft.targetprocess.convert;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.inject.util.Types;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessToEntityConverter<T extends MutableEntity> {

	public static <T extends MutableEntity> void convert(
			ToEntityValueConversion conversion, 
			TargetprocessAssignableEntity assignable, 
			T mutableEntity) {
		new TargetprocessToEntityConverter<>(conversion, assignable, mutableEntity).convertEntity();
	}
	
	private final ToEntityValueConversion conversion;
	private final TargetprocessAssignableEntity assignable;
	private final T mutableEntity;
	
	private TargetprocessToEntityConverter(
			ToEntityValueConversion conversion, 
			TargetprocessAssignableEntity assignable, 
			T mutableEntity) {
		this.conversion = conversion;
		this.assignable = assignable;
		this.mutableEntity = mutableEntity;
	}
	
	/**
	 * Fields are visited in the order the schema returns them.
	 */
	private void convertEntity() {
		mutableEntity
			.getSchema()
			.getFields()
			.stream()
			.forEach(f -> convertAndSetField(f, getFieldValue(f)));
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <F> void convertAndSetField(Field<F> field, @Nullable Object fieldValue) {
		// A null value leaves the target field untouched rather than clearing it.
		if(fieldValue == null) {
			return;
		}
		// The raw Field cast is needed because the field's declared type F is not known here to
		// match the converted map type.
		if (Map.class.isAssignableFrom(fieldValue.getClass())) {
			conversion
				.convert(fieldValue)
				.asMapOf(String.class, Object.class)
				.applyTo((Field)field);
		} else if(List.class.isAssignableFrom(fieldValue.getClass())) {
			// Empty lists are skipped, so an empty collection never writes to the field.
			if(((List)fieldValue).isEmpty()) {
				return;
			}
			
			// Non-empty lists are converted as List<Map<String, Object>>, which treats each
			// element as a map.
			Type mapType = Types.mapOf(String.class, Object.class);
			Type listType = Types.listOf(mapType);
			
			conversion
				.convert(fieldValue)
				.as(listType)
				.applyTo((Field)field);
		} else {
			// Any other value is converted to the field's own declared type.
			conversion
				.convert(fieldValue)
				.applyTo(field);
		}
	}
	
	@Nullable
	private Object getFieldValue(Field<?> field){
		FieldTemplate<?> template = field.getFieldTemplate();
		if(TargetprocessFieldTemplates.ID.equals(template)){
			return assignable.getId();
		}
		if(ArtifactFields.SUMMARY.equals(template)){
			return assignable.getName();
		}
		if(ArtifactFields.REVISION.equals(template)){
			// For the revision field the whole assignable object is passed to the conversion, not
			// a single attribute.
			return assignable;
		}
		// For collection fields, the attribute is read as a map whose "Items" entry holds the
		// list. A missing "Items" entry yields an empty list, which convertAndSetField then skips.
		if(field.hasProperty(FieldPropertyKey.booleanProperty("isCollection"))){
			@SuppressWarnings("unchecked")
			Map<String, List<?>> objectList = (Map<String, List<?>>)assignable.getAttribute(field.getIdentity());
			if(objectList != null) {
				return MoreObjects.firstNonNull(objectList.get("Items"), ImmutableList.of());
			} else {
				return null;
			}
		}
		// Every other field is looked up by its identity among the source attributes.
		return assignable.getAttribute(field.getIdentity());
	}
	
}
