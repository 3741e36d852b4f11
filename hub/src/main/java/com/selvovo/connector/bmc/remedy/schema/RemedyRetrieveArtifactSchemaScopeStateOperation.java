/*
 * Computes extra state for a schema scope: when the scope's type is a task, it asks the artifact
 * service for the schema of the Task WorkInfo type and stores the maximum length of that schema's
 * summary field under a state key. The base class calls retrieveArtifactSchemaScopeState; scopes
 * of any other type store nothing. If the work-info schema has no summary field, or that field has
 * no max-length constraint, the stored value falls back to 100.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.constraint.MaxLength;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateKey;
import com.selvovo.artifacts.spi.state.RetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import javax.inject.Inject;

public class RemedyRetrieveArtifactSchemaScopeStateOperation extends RetrieveArtifactSchemaScopeStateOperation {

	/**
	 * Fallback length used when no summary field or no max-length constraint is found in the
	 * work-info schema.
	 */
	public static final int DEFAULT_TASK_WORKINFO_SUMMARY_MAXLENGTH = 100;
	
	public static final ArtifactSchemaScopeStateKey<Long> TASK_WORKINFO_SUMMARY_MAXLENGTH = ArtifactSchemaScopeStateKey.createKey(
			"remedy.task.workinfo.summary.maxlength", Long.class);

	@Inject
	private ArtifactService artifactService;

	@Override
	protected void retrieveArtifactSchemaScopeState(ArtifactSchemaScope scope) {
		storeTaskWorkInfoSummaryMaxLength(scope);
	}

	private void storeTaskWorkInfoSummaryMaxLength(ArtifactSchemaScope scope) {
		if (RemedyArtifactType.isTask(scope.getAttributeChecked(ArtifactFields.TYPE))) {
			int taskWorkinfoSummaryMaxLength = getTaskWorkinfoSummaryMaxLength(scope);
			// The key is typed Long, so the int length is widened through Long.valueOf before it
			// is stored.
			storeValue(TASK_WORKINFO_SUMMARY_MAXLENGTH,
					Long.valueOf(taskWorkinfoSummaryMaxLength));
		}
	}

	private int getTaskWorkinfoSummaryMaxLength(ArtifactSchemaScope context) {
		// Copies the scope and changes only its type to Task WorkInfo, so the schema lookup keeps
		// all the other attributes of the task scope.
		ArtifactSchemaScope taskWorkInfoScope = context.copy();
		taskWorkInfoScope.setAttribute(RemedyArtifactSchemaScope.TYPE, ValueWithLabel.create("Task WorkInfo"));
		Schema taskWorkInfoSchema = artifactService.getArtifactSchema(taskWorkInfoScope);
		Field<String> taskWorkInfoSummaryField = FieldIterable.from(taskWorkInfoSchema).type(String.class)
				.filter(FieldPredicates.fieldTemplate(ArtifactFields.SUMMARY)).firstField();
		if (taskWorkInfoSummaryField == null) {
			return DEFAULT_TASK_WORKINFO_SUMMARY_MAXLENGTH;
		}
		if (taskWorkInfoSummaryField.getConstraints().hasConstraint(StringFieldConstraints.MAX_LENGTH)) {
			return taskWorkInfoSummaryField.getConstraints().getConfiguration(StringFieldConstraints.MAX_LENGTH)
					.getMaxLength();
		}
		return DEFAULT_TASK_WORKINFO_SUMMARY_MAXLENGTH;
	}

}
