/*
 * Holds the Git field templates that GitArtifactSchema and GitArtifactHandleSchema map their
 * fields onto. The class serves only as a holder of constants.
 */
package com.selvovo.connector.git.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.versioncontrol.VersionControlStandardFields;

import java.util.List;

@SuppressWarnings("unchecked")
public class GitFieldTemplates {

	/**
	 * The object id has no standard field behind it, so only an identity and a label are given.
	 */
	public static final FieldTemplate<String> OBJECT_ID = FieldTemplate.newFieldTemplate("object-id", "Object Id");

	/**
	 * BRANCH and BRANCHES both build on the standard BRANCH field, one as a single value and one
	 * as a list, and GitArtifactSchema.BRANCHES uses the list form.
	 */
	public static final FieldTemplate<ValueWithLabel> BRANCH = FieldTemplate.newFieldTemplate(VersionControlStandardFields.BRANCH,
			"branch", "Branch");

	public static final FieldTemplate<List<ValueWithLabel>> BRANCHES = FieldTemplate.newFieldTemplate(
			VersionControlStandardFields.BRANCH, "branches", "Branches");

	public static final FieldTemplate<String> COMMIT_MESSAGE = FieldTemplate.newFieldTemplate(
			VersionControlStandardFields.COMMIT_MESSAGE, "commit-message", "Commit Message");

	/**
	 * The constructor is private, so the class cannot be instantiated.
	 */
	private GitFieldTemplates() {
		// this constructor intentionally left empty
	}

}
