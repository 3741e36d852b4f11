/*
 * Builds the list of fields offered when creating a Tosca artifact. Every type gets the workspace
 * and type fields first. A switch on the type chosen in the scope then appends the extra fields
 * that type needs, such as a parent folder, a container link or a linked execution entry. Types
 * without a case get only those first two fields, and the list is handed back unmodifiable.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToscaArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Built once when the class loads and added only for execution test case logs; it maps onto
	 * the framework's standard description, is marked volatile and accepts line breaks.
	 */
	private static final Field<String> DESCRIPTION = Fields.newStringField().identity("Description")
			.label("Description")
			.mapsTo(ArtifactFields.DESCRIPTION)
			.volatility(Volatility.VOLATILE)
			.withLineBreaks()
			.create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The type comes from the TYPE attribute that ToscaArtifactSchemaScope defines, and its id
		// is turned into an enum value through ToscaTypeEnum.from.
		ToscaTypeEnum type = ToscaTypeEnum.from(scope.getAttributeChecked(ToscaArtifactSchemaScope.TYPE).getId());
		List<Field<?>> fields = new ArrayList<Field<?>>();
		fields.add(ToscaFields.WORKSPACE);
		fields.add(ToscaFields.TYPE);
		switch (type) {
		case TEST_CASE:
			fields.add(ToscaFieldBuilders.createTestFolder(false).create());
			break;

		case ISSUE:
		case DEFECT:
			fields.add(ToscaFieldBuilders.createIssueFolder(false).create());
			break;

		case REQUIREMENT_SET:
			// Requirement sets take a parent folder of kind TC_FOLDER, and required() makes
			// choosing one mandatory; the TC_FOLDER case below follows the same rule.
			fields.add(ToscaFieldBuilders.createParentFolderField(true, ToscaTypeEnum.TC_FOLDER).required().create());
			break;

		case EXECUTION_TEST_CASE_LOG:
			fields.add(DESCRIPTION);
			fields.add(ToscaFields.TESTCASELOG_STATUS);
			fields.add(ToscaFieldBuilders.createExecutionEntryLink(true).create());
			break;
		
		case REQUIREMENT:
			fields.add(ToscaFields.SUPER_REQUIREMENT);
			fields.add(ToscaFieldBuilders.createRequirementSetContainerLink(true).create());
			break;
			
		case EXECUTION_ENTRY:
			fields.add(ToscaFieldBuilders.createTestCaseLink(true).create());
			fields.add(ToscaFieldBuilders.createExecutionListContainerLink(true).create());
			break;
			
		case EXECUTION_LIST:
			fields.add(ToscaFieldBuilders.createExecutionListFolder(false).create());
			break;
			
		case EXECUTION_LIST_FOLDER:
			// The builders here get true, whereas ToscaArtifactSchema passes false to the same
			// folder and link builders.
			fields.add(ToscaFieldBuilders.createParentFolderField(true, ToscaTypeEnum.EXECUTION_LIST_FOLDER).create());
			break;

		case TEST_CASE_FOLDER:
			fields.add(ToscaFieldBuilders.createParentFolderField(true, ToscaTypeEnum.TEST_CASE_FOLDER).create());
			break;
			
		case TC_FOLDER:
			fields.add(ToscaFieldBuilders.createParentFolderField(true, ToscaTypeEnum.TC_FOLDER).required().create());
			break;

		default:
			break;
		}
		// Wrapped so callers cannot add or remove fields from the returned schema.
		return Collections.unmodifiableList(fields);
	}

}
