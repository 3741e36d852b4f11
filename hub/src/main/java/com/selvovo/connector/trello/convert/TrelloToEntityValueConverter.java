/*
 * Fills a target entity from a Trello model object: each schema field that is still empty and not
 * flagged as a custom field gets the model value found under its source identity, passed through
 * the conversion. The entity is changed in place and returned cast to the requested type.
 */
package com.selvovo.connector.trello.convert;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.trello.model.TrelloConvertableModel;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;
import com.selvovo.connector.trello.schema.TrelloFieldProperties;

/**
 * Class to aid conversion of Trello value objects to Artifact API equivalents
 */
public class TrelloToEntityValueConverter {

	private final Entity entity;

	private final ToEntityValueConversion conversion;

	private final TrelloConvertableModel modelObject;

	public TrelloToEntityValueConverter(ToEntityValueConversion forEntityConversion,
			TrelloConvertableModel modelObject, Entity entity) {
		conversion = forEntityConversion;
		this.modelObject = modelObject;
		this.entity = entity;
	}

	/**
	 * configure passed entity from the contents of the Trello value object model.
	 */
	public <T extends Entity> T convertOntoEntity(Class<T> entityType) {
		// Fields are filled before the cast; Class.cast throws ClassCastException if entityType
		// does not fit the entity given to the constructor.
		convertStockFields();
		return entityType.cast(entity);
	}

	private void convertStockFields() {
		entity.getSchema().getFields().stream()
			.filter(entity::isAttributeEmpty)
			.filter(FieldPredicates.not(FieldPredicates.withPropertyValue(TrelloArtifactSchema.IS_CUSTOM_FIELD, true)))
			.forEach(this::convertStockFieldValue);

	}

	private void convertStockFieldValue(Field<?> field) {
		// The field's model-value-source property, when set, overrides the field identity as the
		// model key; firstNonNull throws if both are null.
		String sourceAttributeIdentity = MoreObjects.firstNonNull(field.getProperty(TrelloFieldProperties.MODEL_VALUE_SOURCE), field.getIdentity());
		Object modelValue = modelObject.getValueById(sourceAttributeIdentity);
		conversion.convert(modelValue).applyTo(field);
	}

}
