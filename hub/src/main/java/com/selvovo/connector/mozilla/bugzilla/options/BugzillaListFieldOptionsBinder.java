/*
 * Tells the options framework which operation lists the choices of each field, with one override
 * per scope: the schema scope, a full artifact, a search definition, a partial artifact and a
 * transition. For an artifact, single-value fields with a dedicated operation are bound first,
 * then every remaining single-value field goes to the generic server lookup, and multi-value
 * fields get empty, keyword or custom-field lookups. Status binding changes with whether the
 * artifact is already created. For a transition, resolution and milestone are bound only when the
 * transition's own schema contains them.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaFieldBuilders;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaTransitionBuilder;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaProductSearchDefinition;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaRecentlyModifiedSearchDefinition;

public class BugzillaListFieldOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

	/* For binding list field options that depend on the available fields in the schema */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		// Bind the method for determining the bug types lazily.
		binder.bind(BugzillaListTypesOperation.class, ArtifactFields.TYPE);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		// Single-value bindings run before the multi-value ones.
		bindSingleValueWithLabelOptions(artifact, binder);
		bindMultiValueWithLabelOptions(artifact, binder);
	}

	private void bindSingleValueWithLabelOptions(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		// Bind the method for determining the bug types lazily.
		binder.bind(BugzillaListTypesOperation.class, ArtifactFields.TYPE);
		binder.bind(BugzillaListProductsOperation.class, BugzillaArtifactSchema.PRODUCT);
		// The milestone field is built fresh from its builder here, not taken from a schema
		// constant as the neighbouring fields are.
		binder.bind(BugzillaListMilestonesOperation.class, BugzillaFieldBuilders.milestone().create());
		binder.bind(BugzillaListComponentOperation.class, BugzillaArtifactSchema.PRODUCT_COMPONENT);
		binder.bind(BugzillaListVersionOperation.class, BugzillaArtifactSchema.PRODUCT_VERSION);
		// Binds status and resolution; the status operation depends on whether the artifact exists
		// yet.
		bindTransitionOptions(artifact, binder);
		// Binds every remaining single-value field of the artifact to the generic server lookup.
		// Product, any field that depends on product (component, version and similar) and the type
		// field are filtered out, so they are not also bound to the generic operation that ignores
		// the chosen product.
		FieldIterable.from(artifact)
				.type(ValueWithLabel.class)
				.filter(FieldPredicates.not(FieldPredicates.isEqual(BugzillaArtifactSchema.PRODUCT)))
				.filter(FieldPredicates.not(dependsOnProduct()))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
				.forEach(field -> binder.bind(BugzillaListFieldOptionsOperation.class, field));
	}

	private void bindTransitionOptions(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		// A created artifact gets the full status list, minus the initial status. One not yet
		// created only gets the statuses reachable from the initial status, through the
		// on-creation subclass.
		if (artifact.isCreated()) {
			binder.bind(BugzillaListStatusOptionsOperation.class, BugzillaArtifactSchema.STATUS);
		} else {
			binder.bind(BugzillaListStatusOptionsOnCreationOperation.class, BugzillaArtifactSchema.STATUS);
		}
		binder.bind(BugzillaListResolutionOptionsOperation.class, BugzillaArtifactSchema.STATUS_RESOLUTION);
	}

	/**
	 * Matches fields declared as depending on the product field; it is used above to leave such
	 * fields out of the generic binding.
	 */
	private static FieldPredicate dependsOnProduct() {
		return FieldPredicates.dependsOnOneOf(Lists.newArrayList(BugzillaArtifactSchema.PRODUCT));
	}

	private void bindMultiValueWithLabelOptions(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		// Alias and groups have no fixed option list, so they are bound to the empty-options
		// operation.
		binder.bind(BugzillaListEmptyOptionsOperation.class, BugzillaArtifactSchema.ALIAS);
		binder.bind(BugzillaListEmptyOptionsOperation.class, BugzillaArtifactSchema.GROUPS);
		binder.bind(BugzillaListKeywordOptionsOperation.class, BugzillaArtifactSchema.KEYWORDS);
		// Only multi-value fields whose identity starts with "cf_" get the generic server lookup.
		// Other multi-value fields get no binding here beyond the three above.
		artifact
				.getSchema()
				.getFields()
				.stream()
				.filter(Field::isMultiValue)
				.filter(field -> field.getIdentity().startsWith("cf_"))
				.forEach(field -> binder.bind(BugzillaListFieldOptionsOperation.class, field));
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		// Bind the method for determining the bug types lazily.
		binder.bind(BugzillaListTypesOperation.class, ArtifactFields.TYPE);
		// Search definitions get only type, product and the fixed last-modified choices.
		binder.bind(BugzillaListProductsOperation.class, BugzillaProductSearchDefinition.PRODUCT);
		binder.bind(BugzillaListLastModifiedOptionsOperation.class,
				BugzillaRecentlyModifiedSearchDefinition.LAST_MODIFIED);
	}

	@Override
	protected void bindListFieldOptionsOperations(PartialArtifact artifact, ListFieldOptionsOperationBinder binder) {
		binder.bind(BugzillaListProductsOperation.class, BugzillaProductSearchDefinition.PRODUCT);
	}

	@Override
	protected void bindListFieldOptionsOperations(Transition transition, ListFieldOptionsOperationBinder binder) {
		binder.bind(BugzillaListProductsOperation.class, BugzillaTransitionBuilder.PRODUCT);
		binder.bind(BugzillaListStatusOptionsOperation.class, BugzillaTransitionBuilder.STATUS);
		// Resolution and milestone are bound only when the transition's schema actually has those
		// fields. The milestone choice here leaves out the product's default milestone.
		for (Field<?> field : transition.getSchema().getFields()) {
			if (BugzillaTransitionBuilder.STATUS_RESOLUTION.equals(field)) {
				binder.bind(BugzillaListTransitionResolutionOptionsOperation.class,
						BugzillaTransitionBuilder.STATUS_RESOLUTION);
			} else if (BugzillaTransitionBuilder.MILESTONE.equals(field)) {
				binder.bind(BugzillaListNonDefaultMilestonesOperation.class, BugzillaTransitionBuilder.MILESTONE);
			}

		}
	}
}
