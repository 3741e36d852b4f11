/*
 * Holds field templates shared by the Asana schemas. They cover the gid identity, a workspace
 * mapped to the standard project field, and the list-valued projects and projects-and-sections
 * fields.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class AsanaFieldTemplates {

	/**
	 * Schemas can read the identity from this template, as the comment schema does for its gid
	 * field.
	 */
	public static final FieldTemplate<String> GID = FieldTemplate.newFieldTemplate("gid", "ID");
	public static final FieldTemplate<ValueWithLabel> WORKSPACE = FieldTemplate.newFieldTemplate(StandardFields.PROJECT, "workspace",
			"Workspace");

	public static final FieldTemplate<List<ValueWithLabel>> PROJECTS = FieldTemplate.newFieldTemplate("projects", "Projects");
	public static final FieldTemplate<List<ValueWithLabel>> PROJECTS_AND_SECTIONS = FieldTemplate.newFieldTemplate("projectsAndSections", "Projects and Sections");

}
