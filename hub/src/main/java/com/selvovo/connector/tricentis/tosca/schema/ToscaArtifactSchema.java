/*
 * Builds the full field schema for a Tosca artifact of one type within a workspace. defineSchema
 * reads the workspace and type from the scope and fetches the fields the Tosca server reports for
 * that type through ToscaSchemaRetriever, using the injected REST client. It then appends the
 * connector's standard fields and finally the fields specific to the type. The order matters for
 * execution entries, whose step removes a retrieved field by its label, so the retrieved fields
 * must already be in the list. Test step fields appear only while ToscaTestStepsSupport reports
 * them enabled.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.connector.tricentis.tosca.ToscaTestStepsSupport;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaArtifactFieldsConverter;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class ToscaArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * Supplied by injection and handed to a new ToscaSchemaRetriever on every defineSchema call.
	 */
	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The workspace is read through the ToscaFieldTemplates.WORKSPACE template, while the type
		// uses ToscaArtifactSchemaScope.TYPE.
		String workspace = scope.getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();
		ToscaTypeEnum type = ToscaTypeEnum.from(scope.getAttributeChecked(ToscaArtifactSchemaScope.TYPE).getId());
		List<Field<?>> fields = new ArrayList<Field<?>>();
		// A new retriever and converter are built on each call, so this class keeps no retrieved
		// state between schema requests.
		fields.addAll(new ToscaSchemaRetriever(client, workspace, new ToscaArtifactFieldsConverter())
				.retrieveSchemaFields(type));
		addStandardFields(fields);
		addTypeSpecificFields(fields, type);
		return Collections.unmodifiableList(fields);
	}

	private void addStandardFields(List<Field<?>> fields) {
		fields.add(ToscaFields.WORKSPACE);
		fields.add(ToscaFields.TYPE);
		fields.add(ToscaFields.FORMATTED_ID);
		fields.add(ToscaFields.LOCATION);
		fields.add(ToscaFields.CONNECTOR_REVISION);
	}

	private void addTypeSpecificFields(List<Field<?>> fields, ToscaTypeEnum type) {
		// Any type without a case gets only the retrieved and standard fields.
		switch (type) {
		case TEST_CASE:
			addTestCaseFields(fields);
			break;
		case DEFECT:
		case ISSUE:
			addIssueFields(fields);
			break;

		case EXECUTION_TEST_CASE_LOG:
			addExecutionTestCaseLogFields(fields);
			break;
			
		case REQUIREMENT:
			addRequirementFields(fields);
			break;

		case REQUIREMENT_SET:
			addRequirementSetFields(fields);
			break;

		case EXECUTION_ENTRY:
			addExecutionEntryFields(fields);
			break;

		case EXECUTION_LIST:
			addExecutionListFields(fields);
			break;

		case TEST_CASE_FOLDER:
			addTestCaseFolderFields(fields);
			break;

		case EXECUTION_LIST_FOLDER:
			addExecutionListFolderFields(fields);
			break;

		case TC_FOLDER:
			addTCFolderFields(fields);
			break;

		default:
			break;
		}
	}

	private void addExecutionListFields(List<Field<?>> fields) {
		fields.add(ToscaFields.ATTACHMENTS);
		fields.add(ToscaFieldBuilders.createExecutionListFolder(true).create());
	}

	private void addExecutionEntryFields(List<Field<?>> fields) {
		// replace the retrieved "Name" field with the connector's own name field
		fields.removeIf(f -> Objects.equals(f.getLabel(), "Name"));
		fields.add(ToscaFieldBuilders.createNameField(true).create());
		fields.add(ToscaFieldBuilders.createTestCaseLink(false).create());
		fields.add(ToscaFieldBuilders.createExecutionListContainerLink(false).create());
		fields.add(ToscaFields.LINKED_DEFECTS);
		fields.add(ToscaFields.LINKED_EXECUTION_TEST_CASE_LOGS);
	}

	private void addTestCaseFields(List<Field<?>> fields) {
		fields.add(ToscaFields.ATTACHMENTS);
		fields.add(ToscaFields.LINKED_EXECUTION_ENTRIES);

		// Checked on every schema build, so the result depends on the setting at the time of the
		// call.
		if ( ToscaTestStepsSupport.isEnabled() ) {
			fields.add(ToscaFields.TEST_STEPS);
		}

		// The builder flags here are the reverse of those in ToscaArtifactCreationSchema: for
		// example, createTestFolder(true) here, createTestFolder(false) at creation.
		fields.add(ToscaFieldBuilders.createTestFolder(true).create());
	}

	private void addIssueFields(List<Field<?>> fields) {
		fields.add(ToscaFields.LINKED_EXECUTION_TEST_CASE_LOGS);
		fields.add(ToscaFields.LINKED_REQUIREMENTS);
		fields.add(ToscaFields.ATTACHMENTS);
		fields.add(ToscaFieldBuilders.createIssueFolder(true).create());
	}

	private void addExecutionTestCaseLogFields(List<Field<?>> fields) {
		fields.add(ToscaFields.LINKED_REQUIREMENTS);
		fields.add(ToscaFields.LINKED_DEFECTS);
		
		if ( ToscaTestStepsSupport.isEnabled() ) {
			fields.add(ToscaFields.TEST_STEP_LOGS);
		}
		
		fields.add(ToscaFieldBuilders.createExecutionListContainerLink(false).create());
		fields.add(ToscaFieldBuilders.createExecutionEntryLink(false).create());
		
		// Only execution test case logs get the previous-log link, and its builder takes no flag.
		fields.add(ToscaFieldBuilders.createPreviousTestCaseLogLink().create());
	}

	private void addRequirementFields(List<Field<?>> fields) {
		addRequirementArmFields(fields);
		fields.add(ToscaFields.ATTACHMENTS);
		fields.add(ToscaFields.LINKED_TEST_CASES);
		fields.add(ToscaFieldBuilders.createRequirementSetContainerLink(false).create());
	}

	private void addRequirementArmFields(List<Field<?>> fields) {
		fields.add(ToscaFields.SUPER_REQUIREMENT);
		fields.add(ToscaFields.SUB_REQUIREMENTS);
	}

	private void addTestCaseFolderFields(List<Field<?>> fields) {
		fields.add(ToscaFieldBuilders.createParentFolderField(false, ToscaTypeEnum.TEST_CASE_FOLDER).create());
	}

	private void addExecutionListFolderFields(List<Field<?>> fields) {
		fields.add(ToscaFieldBuilders.createParentFolderField(false, ToscaTypeEnum.EXECUTION_LIST_FOLDER).create());
	}

	private void addRequirementSetFields(List<Field<?>> fields) {
		// As in the creation schema, a requirement set's TC_FOLDER parent is required, while
		// addTCFolderFields leaves the same field optional.
		fields.add(ToscaFieldBuilders.createParentFolderField(false, ToscaTypeEnum.TC_FOLDER).required().create());
	}

	private void addTCFolderFields(List<Field<?>> fields) {
		fields.add(ToscaFieldBuilders.createParentFolderField(false, ToscaTypeEnum.TC_FOLDER).create());
	}

}
