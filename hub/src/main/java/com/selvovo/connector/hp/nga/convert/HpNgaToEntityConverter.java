/*
 * Copies an HpNgaEntity's data into a destination entity, field by field over the destination's
 * schema. convert selects fields that are not synthetic, plus ID fields even when they are
 * synthetic. Each value is read from the entity's id, its version stamp or its attribute map, and
 * only non-null values are applied through the conversion. The same destination instance is filled
 * in and returned.
 */
package com.selvovo.connector.hp.nga.convert;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.ToEntityValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts {@link HpNgaEntity} to any destination object derived
 * from {@link MutableEntity}.
 *
 * @param <T>
 *            type of destination model
 */
public class HpNgaToEntityConverter<T extends MutableEntity> {

	private final ToEntityValueConversion conversion;
	private final HpNgaEntity hpEntity;
	private final T mutableEntity;

	public HpNgaToEntityConverter(ToEntityValueConversion conversion, HpNgaEntity hpEntity, T mutableEntity) {
		this.conversion = conversion;
		this.hpEntity = hpEntity;
		this.mutableEntity = mutableEntity;
	}

	public T convert() {
		for (Field<?> field : getConvertibleFields()) {
			applyConversion(field, getValue(field));
		}
		return mutableEntity;
	}

	private List<Field<?>> getConvertibleFields() {
		return mutableEntity.getSchema().getFields().stream()
				.filter(this::canConvert)
				.collect(Collectors.toList());
	}

	private boolean canConvert(Field<?> field) {
		// Synthetic fields are skipped unless they use an ID template, because those values come
		// from the entity id rather than its attributes.
		return isNotSynthetic(field) || isIdField(field);
	}

	private boolean isNotSynthetic(Field<?> field) {
		return !field.hasProperty(HpNgaFieldProperties.PROP_IS_SYNTHETIC);
	}

	private boolean isIdField(Field<?> field) {
		return ID_FIELD_TEMPLATES.contains(field.getFieldTemplate());
	}

	@Nullable
	private Object getValue(Field<?> field) {
		// ID templates map to the entity id and the revision field to the version stamp. Every
		// other field is looked up by identity in the attribute map, where a missing key gives
		// null.
		if (ID_FIELD_TEMPLATES.contains(field.getFieldTemplate())) {
			return hpEntity.getId();
		} else if (ArtifactFields.REVISION.equals(field.getFieldTemplate())) {
			return hpEntity.getVersionStamp();
		}
		return hpEntity.getAttributes().get(field.getIdentity());
	}

	private void applyConversion(Field<?> field, @Nullable Object value) {
		// Null values are not applied, so an attribute absent from the entity leaves the
		// destination field as it was.
		if (value != null) {
			ToEntityValue toEntityValue = conversion.convert(value);
			if (value instanceof Map) {
				// Map values are typed as String-to-Object maps for multi-value fields and as
				// String-to-String maps otherwise before being applied.
				if (field.isMultiValue()) {
					toEntityValue = toEntityValue.asMapOf(String.class, Object.class);
				} else {
					toEntityValue = toEntityValue.asMapOf(String.class, String.class);
				}
			}
			toEntityValue.applyTo(field);
		}
	}

	/**
	 * Templates whose value is taken from the entity id instead of its attribute map.
	 */
	private static final Set<FieldTemplate<?>> ID_FIELD_TEMPLATES = ImmutableSet.of(ArtifactFields.FORMATTED_ID,
			CommentFields.ID, HpNgaFieldTemplates.PERSON_ID, AttachmentFields.ID, TestStepFields.ID,
			HpNgaFieldTemplates.ID);
}
