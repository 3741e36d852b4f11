/*
 * Copies every custom field of an artifact into an iRise requirement writer builder, addressing
 * each one by the category and name stored as properties of the field.
 */
package com.selvovo.connector.irise.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.irise.model.IRiseRequirementWriterBuilder;
import com.selvovo.connector.irise.schema.IRisePredicates;
import com.selvovo.connector.irise.schema.IRiseSchemaUtils;

class IRiseCustomAttributeSetter {
	void setAllAttributes(IRiseRequirementWriterBuilder builder, Artifact artifact, ToModelValueConversion conversion) {
		for (Field<?> field : FieldIterable.from(artifact.getSchema().getFields())
				.filter(IRisePredicates.isCustomField())) {
			String attrCategory = field.getProperty(IRiseSchemaUtils.FIELD_PROPERTY_ATTRIBUTE_CATEGORY);
			String attrName = field.getPropertyChecked(IRiseSchemaUtils.FIELD_PROPERTY_ATTRIBUTE_NAME);
			// A field with no component type is single-valued and converted to one String; any
			// other field is converted to a list of Strings.
			if (field.getComponentType() == null) {
				builder.setCustomAttribute(attrCategory, attrName, conversion.convertValueOf(field).to(String.class));
			} else {
				builder.setCustomAttribute(attrCategory, attrName,
						conversion.convertValueOf(field).toListOf(String.class));
			}
		}
	}
}
