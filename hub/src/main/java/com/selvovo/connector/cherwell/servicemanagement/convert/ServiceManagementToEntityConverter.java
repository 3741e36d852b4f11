/*
 * Copies a Cherwell business object's fields onto a framework entity, matching each business
 * object field id against a field identity in the entity's schema. It then derives the entity's
 * revision from its modification date. One converter wraps one entity and one business object, and
 * convert fills and returns that same entity.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectField;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Convert a {@link BusinessObject} onto a {@link MutableEntity}.
 * 
 * @param <T> the type of the entity being filled
 */
public class ServiceManagementToEntityConverter<T extends MutableEntity> {

	private final ToEntityValueConversion conversion;
	private final T entity;
	private final BusinessObject busObj;

	public ServiceManagementToEntityConverter(Conversions conversions, T entity, BusinessObject busObj) {
		this.conversion = conversions.forEntity(entity);
		this.entity = entity;
		this.busObj = busObj;
	}

	/**
	 * Fields whose id has no match in the schema are skipped. The revision step runs last because
	 * it reads the MODIFIED value that the field pass may just have set.
	 */
	public T convert() {
		busObj.getFields().stream().filter(this::shouldConvert).forEach(this::convertField);
		convertRevisionField();
		return entity;
	}

	private boolean shouldConvert(BusinessObjectField busObjField) {
		return getEntityField(busObjField) != null;
	}

	private void convertField(BusinessObjectField busObjField) {
		// shouldConvert already filtered out unmatched fields, so this repeated lookup is
		// non-null; checkNotNull satisfies the null analysis.
		conversion.convert(busObjField.getValue()).applyTo(Preconditions.checkNotNull(getEntityField(busObjField)));
	}

	private @Nullable Field<?> getEntityField(BusinessObjectField busObjField) {
		return this.entity.getSchema().getFieldByIdentity(busObjField.getFieldId());
	}

	private void convertRevisionField() {
		// The modification date serves as the revision
		if (entity.getSchema().hasField(ArtifactFields.MODIFIED)) {
			conversion.convert(entity.getAttribute(ArtifactFields.MODIFIED)).applyTo(ArtifactFields.REVISION);
		}
	}
}
