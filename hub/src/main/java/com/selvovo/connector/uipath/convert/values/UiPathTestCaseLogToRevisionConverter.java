/*
 * Derives a revision for a test case log entity from the item it was read from. The composite
 * combines the item id, the entity's project and type ids, and fourteen test case log attributes
 * read by their schema identities. A change in any of them, such as a new RESULT, gives a
 * different list of components.
 */
package com.selvovo.connector.uipath.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.schema.UiPathTestCaseLogSchema;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathTestCaseLogToRevisionConverter implements ToEntityValueConverter<UiPathItem, Revision> {

	@Nullable
	@Override
	public Revision toEntityValue(Entity entity, Field<Revision> field, UiPathItem value) {
		CompositeRevisionBuilder builder = Revision.composite();

		// Identifying components come first: the item id, then the project and type ids taken from
		// the entity.
		builder.add(value.getId());
		builder.add(entity.getAttributeChecked(ArtifactFields.PROJECT).getId());
		builder.add(entity.getAttributeChecked(ArtifactFields.TYPE).getId());
		// Each attribute is read by the string identity of its schema field. A field added to this
		// list has its changes reflected in the revision.
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.BUSINESS_RESULT.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.EXECUTED_BY.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.EXECUTION_END.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.EXECUTION_START.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.HAS_ERROR.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.HOST_MACHINE_NAME.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.INFO.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.INPUT_ARGUMENTS.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.OUTPUT_ARGUMENTS.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.RESULT.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.ROBOT_NAME.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.TEST_CASE.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.TEST_EXECUTION.getIdentity()));
		builder.add(value.getAttribute(UiPathTestCaseLogSchema.TEST_CASE_VERSION.getIdentity()));

		return builder.create();
	}
}
