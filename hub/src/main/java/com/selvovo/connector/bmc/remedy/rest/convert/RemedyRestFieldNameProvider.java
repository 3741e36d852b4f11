/*
 * Maps an artifact field to the Remedy REST field name used to read or write it. Identity
 * templates resolve to the type's id field through RemedyTypeId. The revision template resolves to
 * a modification date field whose name differs for tasks, and work order customer fields resolve
 * to "Requestor ID". Every other field uses its stored Remedy field name property.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyArtifactConversionHelper;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

public class RemedyRestFieldNameProvider {

	public static String getFieldName(Field<?> field, ValueWithLabel artifactType) {
		if (ArtifactFields.FORMATTED_ID.equals(field.getFieldTemplate())
				|| RemedyArtifactFields.ID_TEMPLATE.equals(field.getFieldTemplate())) {
			return RemedyTypeId.getIdFieldNameForType(artifactType);
		} else if (ArtifactFields.REVISION.equals(field.getFieldTemplate()) && RemedyArtifactType.isTask(artifactType)) {
			return "Modified Date";
		} else if (ArtifactFields.REVISION.equals(field.getFieldTemplate())) {
			return "Last Modified Date";
		} else if (RemedyArtifactConversionHelper.isWorkOrderCustomerField(field)) {
			return "Requestor ID";
		} else {
			return field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME);
		}
	}

}
