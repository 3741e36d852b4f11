package com.selvovo.connector.intland.codebeamer.options.v3;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListProjectsOperation;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListTypesOperation;

import java.util.Objects;

/**
 * API v3 counterpart of the options binder: projects and types as with v1, and the options of
 * single- and multi-select fields from the tracker's v3 field definitions.
 */
public class CodeBeamerV3ListFieldOptionsOperationBinder extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		// Without an artifact or a transition there is no schema to scan, so only project and type
		// get options.
		bindCommonFields(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
		bindValueWithLabelFields(artifact, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Transition transition, ListFieldOptionsOperationBinder binder) {
		bindCommonFields(binder);
		bindValueWithLabelFields(transition, binder);
	}

	private void bindCommonFields(ListFieldOptionsOperationBinder binder) {
		binder.bind(CodeBeamerListProjectsOperation.class, ArtifactFields.PROJECT);
		binder.bind(CodeBeamerListTypesOperation.class, ArtifactFields.TYPE);
	}

	private void bindValueWithLabelFields(Entity entity, ListFieldOptionsOperationBinder binder) {
		for (Field<?> field : entity.getSchema().getFields()) {
			// && binds tighter than ||, so this matches multi-value fields of labelled values, or
			// single labelled values that are not project or type.
			if (field.isMultiValue() && ValueWithLabel.class.equals(field.getComponentType())
					|| isValueWithLabelUnreservedField(field)) {
				binder.bind(CodeBeamerV3ListTrackerFieldOptionsOperation.class, field);
			}
		}
	}

	private boolean isValueWithLabelUnreservedField(Field<?> field) {
		// Project and type are left out because bindCommonFields binds them to their own list
		// operations.
		return Objects.equals(ValueWithLabel.class, field.getType())
				&& !Objects.equals(field.getFieldTemplate(), ArtifactFields.PROJECT)
				&& !Objects.equals(field.getFieldTemplate(), ArtifactFields.TYPE);
	}
}
