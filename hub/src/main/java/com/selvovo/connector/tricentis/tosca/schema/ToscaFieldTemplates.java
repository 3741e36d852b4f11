/*
 * Holds shared field templates for the Tosca connector, each giving a field name and a label.
 * Workspace, type, container and state are bound to the framework's StandardFields PROJECT, TYPE,
 * COMPONENT and STATUS; the rest carry only a name and label.
 */
package com.selvovo.connector.tricentis.tosca.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ToscaFieldTemplates {
	/**
	 * ToscaArtifactSchema reads the workspace id from the scope through this template.
	 */
	public static final FieldTemplate<ValueWithLabel> WORKSPACE = FieldTemplate.newFieldTemplate(StandardFields.PROJECT,
			"Workspace", "Workspace");

	public static final FieldTemplate<ValueWithLabel> TYPE = FieldTemplate.newFieldTemplate(StandardFields.TYPE, "Type",
			"Type");

	public static final FieldTemplate<ContainerLink> CONTAINER = FieldTemplate.newFieldTemplate(StandardFields.COMPONENT,
			"Container", "Container");

	/**
	 * The handle schema's UNIQUE_ID field maps to this template.
	 */
	public static final FieldTemplate<String> UNIQUE_ID = FieldTemplate.newFieldTemplate("UniqueId", "UniqueId");

	/**
	 * The Tosca attribute is named State, but the template is bound to the standard status field.
	 */
	public static final FieldTemplate<String> STATE = FieldTemplate.newFieldTemplate(StandardFields.STATUS, "State",
			"State");

	public static final FieldTemplate<ValueWithLabel> SYNCHRONIZATION_POLICY = FieldTemplate
			.newFieldTemplate("SynchronizationPolicy", "SynchronizationPolicy");

	public static final FieldTemplate<ValueWithLabel> CHECK_OUT_STATE = FieldTemplate.newFieldTemplate("CheckOutState",
			"CheckOutState");

	public static final FieldTemplate<ValueWithLabel> ISSUE_TYPE = FieldTemplate.newFieldTemplate("IssueType",
			"IssueType");

	public static final FieldTemplate<ValueWithLabel> RESULT_AGGREGATION_MODE = FieldTemplate
			.newFieldTemplate("ResultAggregation", "ResultAggregation");

}
