/*
 * Builds a Cherwell business object from an artifact delta. Only changed fields are converted,
 * each value turned into a string under the field's identity, and the type and artifact links are
 * left out. Priority is then sent even when unchanged, and a changed task type also carries its
 * label under a second field id. The type, and for created artifacts the formatted and record ids,
 * go into the business object itself rather than its field list.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.convert.fields.ServiceManagementFieldProperties;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectField;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

import java.util.List;
import java.util.stream.Collectors;

public class ServiceManagementToModelConverter {

	private final ToModelValueConversion conversion;
	private final ArtifactDelta delta;

	public ServiceManagementToModelConverter(Conversions conversions, ArtifactDelta delta) {
		this.conversion = conversions.forEntity(delta);
		this.delta = delta;
	}

	/**
	 * Ids are read only when isCreated is true; otherwise both are null and the business object
	 * carries only the type and the fields.
	 */
	public BusinessObject convert() {
		Artifact artifact = delta.toArtifact();
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		String maybeFormattedId =
			artifact.isCreated() ? artifact.getAttribute(ArtifactFields.FORMATTED_ID) : null;
		String maybeRecordId =
			artifact.isCreated() ? artifact.getAttribute(ServiceManagementFieldTemplates.RECORD_ID) : null;
		return new BusinessObject(type, maybeFormattedId, maybeRecordId, convertFields());
	}

	private List<BusinessObjectField> convertFields() {
		List<BusinessObjectField> convertedFields = this.delta.getChangedFields().stream().filter(this::shouldConvert)
				.map(this::convertOnto).collect(Collectors.toList());
		convertPriority(convertedFields);
		convertTaskType(convertedFields);
		return convertedFields;
	}

	/**
	 * Excludes the TYPE field, which convert passes separately, and any field holding an
	 * ArtifactLink either directly or as a collection's component type.
	 */
	private boolean shouldConvert(Field<?> field) {
		return !(ArtifactFields.TYPE.equals(field.getFieldTemplate()) || ArtifactLink.class.equals(field.getType()) || ArtifactLink.class
				.equals(field.getComponentType()));
	}

	/**
	 * Example: if the schema has a priority field and the delta left it untouched, its current
	 * value is appended anyway; if the delta changed it, the stream already converted it and
	 * nothing is added.
	 */
	private void convertPriority(List<BusinessObjectField> convertedFields) {
		Schema schema = this.delta.toArtifact().getSchema();
		Field<?> priorityField = schema.getField(StandardFields.PRIORITY);
		if (priorityField == null) {
			return; // not supported by this business object type
		}

		if (this.delta.getChangedFields().contains(priorityField)) {
			return; // already handled
		}

		convertedFields.add(convertOnto(priorityField));
	}

	private void convertTaskType(List<BusinessObjectField> convertedFields) {
		Field<ValueWithLabel> taskTypeIdField = delta.toArtifact().getSchema()
				.getField(ServiceManagementFieldTemplates.TASK_TYPE);
		if (taskTypeIdField == null) {
			// Not supported by this business object type
			return;
		}

		if (delta.getChangedFields().contains(taskTypeIdField)) {
			convertedFields.add(convertOnto(taskTypeIdField));
			convertedFields.add(convertTaskTypeName(taskTypeIdField));
		}
	}

	/**
	 * Every outgoing value is converted to String and keyed by the field identity.
	 */
	private BusinessObjectField convertOnto(Field<?> field) {
		return new BusinessObjectField(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
	}

	/**
	 * The second field's id comes from the task type field's TASK_TYPE_NAME_FIELD_ID property, and
	 * its value is the label of the selected task type, not its value.
	 */
	private BusinessObjectField convertTaskTypeName(Field<ValueWithLabel> taskTypeIdField) {
		return new BusinessObjectField(
				taskTypeIdField.getPropertyChecked(ServiceManagementFieldProperties.TASK_TYPE_NAME_FIELD_ID),
				delta.toArtifact().getAttributeChecked(taskTypeIdField).getLabel());
	}
}
