/*
 * Base retrieve operation for TestRail items. It fetches the item by REST, builds a schema scope
 * from the handle's type and a project that subclasses resolve, and creates a working copy from
 * that scope. It then fills the working copy with the parent test id, the non-synthetic fields the
 * field profile asks for, the revision, attachments and a browser location. Subclasses decide how
 * the project, parent test id and attachments are obtained; the order of the population steps
 * stays fixed here.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldBuilders;

import java.net.URI;
import java.text.MessageFormat;
import java.util.function.Predicate;

public abstract class TestRailAbstractRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	protected RestClient restClient;

	@Inject
	protected ArtifactFieldProfile fieldProfile;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactRepository repository;

	/**
	 * Called with a scope whose TYPE is already set, so implementations may rely on the type while
	 * resolving the project.
	 */
	protected abstract ValueWithLabel retrieveProjectValue(TestRailItem retrievedItem, ArtifactSchemaScope scope);

	protected abstract void setParentTestId(ArtifactWorkingCopy workingCopy, TestRailItem retrievedItem);

	protected abstract void retrieveAttachments(ToEntityValueConversion conversion, TestRailItem item);

	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		// Type and id are not passed here; they come from the `{#$type}` and `{#id}` placeholders
		// in the path template.
		TestRailItem retrievedItem = restClient.doGet("get_{#$type}/{#id}", TestRailItem.class);
		ArtifactWorkingCopy workingCopy = createPopulatedWorkingCopy(handle, retrievedItem);
		return workingCopy.toArtifact();
	}

	private ValueWithLabel getType(ArtifactHandle handle) {
		return handle.getAttributeChecked(TestRailArtifactHandleSchema.TYPE);
	}

	protected ArtifactWorkingCopy createPopulatedWorkingCopy(ArtifactHandle handle, TestRailItem retrievedItem) {
		// The scope is completed with type and project before the working copy is created from it.
		ArtifactSchemaScope scope = newArtifactSchemaScope(getType(handle), retrievedItem);
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
		populateWorkingCopy(workingCopy, retrievedItem);
		return workingCopy;
	}

	private ArtifactSchemaScope newArtifactSchemaScope(ValueWithLabel type, TestRailItem retrievedItem) {
		ArtifactSchemaScope scope = super.newArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.TYPE, type);
		ValueWithLabel project = retrieveProjectValue(retrievedItem, scope);
		scope.setAttribute(ArtifactFields.PROJECT, project);
		return scope;
	}

	private void populateWorkingCopy(ArtifactWorkingCopy workingCopy, TestRailItem retrievedItem) {
		workingCopy.setAttribute(ArtifactFields.TYPE, workingCopy.getAttributeChecked(ArtifactFields.TYPE));
		setParentTestId(workingCopy, retrievedItem);
		// One conversion bound to the working copy is shared by the field, revision and attachment
		// steps.
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
		populateRepositoryFields(workingCopy, retrievedItem, conversion);
		// The revision is converted from the whole item rather than from a single attribute.
		conversion.convert(retrievedItem).applyTo(ArtifactFields.REVISION);
		retrieveAttachments(conversion, retrievedItem);
		// Location is set last because it reads the item id back from the working copy.
		setLocation(workingCopy.getAttributeChecked(TestRailArtifactHandleSchema.ID), workingCopy);
	}

	private void populateRepositoryFields(ArtifactWorkingCopy workingCopy, TestRailItem retrievedItem,
			ToEntityValueConversion conversion) {
		// Only fields that are not synthetic and that the field profile wants retrieved are read
		// from the item.
		workingCopy.getSchema().getFields() //
				.stream() //
				.filter(isRepositoryField()) //
				.filter(field -> fieldProfile.shouldRetrieve(field)) //
				.forEach(field -> convert(retrievedItem, conversion, field));
	}

	private Predicate<Field<?>> isRepositoryField() {
		// A field counts as a repository field when it has no IS_SYNTHETIC property, or when that
		// property is false.
		return field -> !field.hasProperty(TestRailFieldBuilders.IS_SYNTHETIC)
				|| !field.getPropertyChecked(TestRailFieldBuilders.IS_SYNTHETIC);
	}

	private void convert(TestRailItem retrievedItem, ToEntityValueConversion conversion, Field<?> field) {
		// Multi-value fields read the attribute as a list; all others read it as a single value.
		if (field.isMultiValue()) {
			conversion.convert(retrievedItem.getAttributeAsList(field.getIdentity())).applyTo(field);
		} else {
			conversion.convert(retrievedItem.getAttribute(field.getIdentity())).applyTo(field);
		}
	}

	private void setLocation(String itemId, ArtifactWorkingCopy workingCopy) {
		// Skipped when the schema has no LOCATION field, so location stays unset for such types.
		if (workingCopy.getSchema().hasField(ArtifactFields.LOCATION)) {
			workingCopy.setAttribute(ArtifactFields.LOCATION, getLocation(itemId, getType(workingCopy.toHandle()).getId()));
		}
	}

	private URI getLocation(String id, String typeId) {
		// For base B, plural type form P and id 42, this gives B/index.php?/P/view/42. The id is
		// passed as a String, so MessageFormat adds no number grouping to it.
		String url = MessageFormat.format("{0}/index.php?/{1}/view/{2}", //
				repository.getNormalizedLocation().toString(), //
				TestRailType.getTypeById(typeId).getIdPluralForm(), //
				id); //
		return URI.create(url);
	}
}
