/*
 * Registers which option-listing operation serves which field, separately for each kind of target
 * the framework asks about. The four artifact-side targets (schema scope, artifact, search
 * definition and artifact handle) get the project and type operations. The three person-side
 * targets (person handle, person search scope and person) get only the project operation. A full
 * artifact also gets one property-options operation for each of its schema fields that has options
 * and is flagged as dynamically discovered, because that flag can only be read from a concrete
 * schema.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.qasymphony.qtestmanager.convert.fields.QaSymphonyFieldConverter;

public class QASymphonyListFieldOptionsOperationsBinderOperation
		extends
			ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(
			ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindSchemaScopeOptionsOperations(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact,
			ListFieldOptionsOperationBinder binder) {
		bindSchemaScopeOptionsOperations(binder);
		// Runs after the fixed bindings. Each qualifying schema field is bound separately to the
		// same property-options operation class, so a schema with three flagged option fields adds
		// three bindings.
		bindPropertyOptionFields(artifact, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition self,
			ListFieldOptionsOperationBinder binder) {
		bindSchemaScopeOptionsOperations(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle,
			ListFieldOptionsOperationBinder binder) {
		bindSchemaScopeOptionsOperations(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PersonHandle handle,
			ListFieldOptionsOperationBinder binder) {
		// Person targets get only the project list. The type list is left unbound here and in the
		// two overloads below.
		bindProjectOptionsOperation(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(PersonSearchScope search,
			ListFieldOptionsOperationBinder binder) {
		bindProjectOptionsOperation(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Person person,
			ListFieldOptionsOperationBinder binder) {
		bindProjectOptionsOperation(binder);
	}

	private void bindSchemaScopeOptionsOperations(
			ListFieldOptionsOperationBinder binder) {
		// Shared by the four artifact-side overloads, so changing this method changes all of them
		// at once.
		bindProjectOptionsOperation(binder);
		binder.bind(QaSymphonyListTypeOperation.class, ArtifactFields.TYPE);
	}

	private void bindProjectOptionsOperation(
			ListFieldOptionsOperationBinder binder) {
		binder.bind(QaSymphonyListProjectOperation.class,
				ArtifactFields.PROJECT);
	}

	private void bindPropertyOptionFields(Artifact artifact,
			ListFieldOptionsOperationBinder binder) {
		artifact.getSchema().getFields().stream()
				.filter(this::isDynamicallyDiscoveredFieldWithOptions)
				.forEach(fieldWithOptions -> binder.bind(
						QaSymphonyListPropertyOptionsOperation.class,
						fieldWithOptions));
	}

	private boolean isDynamicallyDiscoveredFieldWithOptions(Field<?> field) {
		// All three checks must pass. hasProperty is tested first, so getPropertyChecked is
		// reached only when the property exists. A flag set to false excludes the field even if it
		// has options.
		return field.hasOptions()
				&& field.hasProperty(
						QaSymphonyFieldConverter.IS_DYNAMICALLY_DISCOVERED)
				&& field.getPropertyChecked(
						QaSymphonyFieldConverter.IS_DYNAMICALLY_DISCOVERED);
	}
}
