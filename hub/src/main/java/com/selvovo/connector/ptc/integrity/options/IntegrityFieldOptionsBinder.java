/*
 * Registers, for each kind of schema scope, which Integrity option operations supply the
 * selectable values of which fields. Every scope gets the project and type bindings from
 * bindCommonFieldOptions. Transitions and artifacts also bind the status field to the state lister
 * and every other ValueWithLabel field to the generic field-options operation. Query-language
 * searches bind their other ValueWithLabel fields the same way but give status no special
 * handling. All bindings for one scope are made on the binder passed in.
 */
package com.selvovo.connector.ptc.integrity.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Objects;

/**
 * Binds operations that provide field options to be used as part UI population.
 */
public class IntegrityFieldOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

	/**
	 * Matches fields whose template is the project or the type template. These are the two fields
	 * bindCommonFieldOptions already covers, so the per-field loops skip them and do not bind them
	 * twice. A field with a null template is not matched.
	 */
	static class IsCommonFieldPredicate extends FieldPredicate {
		@Override
		public boolean accept(Field<?> field) {
			FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
			return Objects.equals(fieldTemplate, ArtifactFields.PROJECT)
					|| Objects.equals(fieldTemplate, ArtifactFields.TYPE);
		}

		/**
		 * Returns the fully qualified class name, since the predicate holds no state to describe.
		 */
		@Override
		public String toString() {
			return getClass().getName();
		}
	}

	/**
	 * At the schema root only project and type get option operations.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactRoot,
			ListFieldOptionsOperationBinder binder) {
		bindCommonFieldOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Transition transition, ListFieldOptionsOperationBinder binder) {
		bindCommonFieldOptionsForTransitionAndArtifact(transition, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Containment containment, ListFieldOptionsOperationBinder binder) {
		bindCommonFieldOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindCommonFieldOptionsForTransitionAndArtifact(artifact, binder);
	}

	/**
	 * Shared by transitions and artifacts. Status is bound to the state lister first and then
	 * filtered out of the loop, so it is not also bound to the generic picks operation. For
	 * example, an entity with Project, Type, Status and a ValueWithLabel field Priority binds
	 * Project and Type to their listers, Status to the states operation and only Priority to
	 * IntegrityListFieldOptionsOperation.
	 */
	private void bindCommonFieldOptionsForTransitionAndArtifact(Entity entity, ListFieldOptionsOperationBinder binder) {
		bindCommonFieldOptions(binder);
		// binding for status field
		binder.bind(IntegrityListStatesOperation.class, ArtifactFields.STATUS);

		// binding per field options for the artifact
		FieldIterable.from(entity)
				.stream()
				.filter(FieldPredicates.ofType(ValueWithLabel.class))
				.filter(FieldPredicates.not(isCommonField()))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.STATUS)))
				.forEach(field -> bindFieldOptions(field, binder));
	}

	/**
	 * Every non-common labelled field uses the same operation class, which looks up that field's
	 * picks by its localized name when it runs.
	 */
	private void bindFieldOptions(Field<?> field, ListFieldOptionsOperationBinder binder) {
		binder.bind(IntegrityListFieldOptionsOperation.class, field);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition artifactRoot,
			ListFieldOptionsOperationBinder binder) {
		bindCommonFieldOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(QueryLanguageSearchDefinition artifactRoot,
			ListFieldOptionsOperationBinder binder) {
		bindCommonFieldOptions(binder);
		// Status is not filtered here, unlike the transition and artifact path. A labelled status
		// field in a query is therefore bound to the generic field-options operation.
		FieldIterable.from(artifactRoot)
				.stream()
				.filter(FieldPredicates.ofType(ValueWithLabel.class))
				.filter(FieldPredicates.not(isCommonField()))
				.forEach(field -> {
					bindFieldOptions(field, binder);
				});
	}

	/**
	 * Every override calls this, directly or through the shared method, so project and type are
	 * bound for every scope.
	 */
	private void bindCommonFieldOptions(ListFieldOptionsOperationBinder binder) {
		binder.bind(IntegrityListProjectsOperation.class, ArtifactFields.PROJECT);
		binder.bind(IntegrityListTypesOperation.class, ArtifactFields.TYPE);
	}

	/**
	 * Returns a new stateless predicate on each call.
	 */
	private FieldPredicate isCommonField() {
		return new IsCommonFieldPredicate();
	}
}
