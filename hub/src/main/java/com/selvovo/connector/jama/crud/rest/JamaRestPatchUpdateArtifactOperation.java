/*
 * Updates an item through patch operations and is used when the latest-version predicate holds.
 * Each changed field that has a patch path and is not excluded by JamaItemBuilder becomes one add,
 * remove or replace operation, and all of these are sent together in one PATCH. A parent change is
 * handled apart from the fields: it becomes a replace of /location, which
 * JamaRestLinkUpdateVerifier sends and then re-reads until the new parent shows. Helpers choose
 * the path, the value type and the operation kind from each field and the delta.
 */
package com.selvovo.connector.jama.crud.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.jama.condition.JamaIsLatestVersionPredicate;
import com.selvovo.connector.jama.containment.JamaContainmentHierarchyHelper;
import com.selvovo.connector.jama.convert.fields.JamaFieldsToFieldConverter;
import com.selvovo.connector.jama.crud.JamaItemBuilder;
import com.selvovo.connector.jama.model.rest.JamaRestLocation;
import com.selvovo.connector.jama.model.rest.JamaRestParentItem;
import com.selvovo.connector.jama.model.rest.JamaRestTestStep;
import com.selvovo.connector.jama.model.rest.RequestPatchOperation;
import com.selvovo.connector.jama.schema.JamaFields;
import com.selvovo.connector.jama.schema.JamaTestStepFields;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(JamaIsLatestVersionPredicate.class)
public class JamaRestPatchUpdateArtifactOperation extends JamaRestUpdateArtifactOperation {

	/**
	 * Every field patch path starts with this prefix; for example, the name field becomes
	 * /fields/name.
	 */
	private static final String FIELDS_PREFIX = "/fields/";
	private final JamaContainmentHierarchyHelper hierarchyHelper = new JamaContainmentHierarchyHelper();

	@Override
	protected void updateBasicProperties(final String path, final ArtifactDelta artifactDelta) {
		ToModelValueConversion conversion = getConversions().forEntity(artifactDelta);
		List<RequestPatchOperation> changes = artifactDelta.getChangedFields().stream()
				.filter(this::patchUpdatableField)
				.map(field -> requestPatchOperation(field, artifactDelta, conversion))
				.collect(Collectors.toList());

		// This is computed before the field PATCH, so a location validation failure stops the
		// update before any field is changed.
		RequestPatchOperation locationChangeOperation = getLocationChangeOperation(artifactDelta, conversion);

		// An empty list sends no PATCH, so a delta that only changes the parent makes just the
		// location request.
		if (!changes.isEmpty()) {
			getRestClient().doPatch(path, Object.class, changes);
		}

		//if the location is being changed, ensure that that
		//change has "taken" by verifying it with a read operation
		if (locationChangeOperation != null) {
			// The location operation is not part of changes. The verifier sends it itself,
			// re-reads the item and retries after 1, 2 and 3 second delays until the parent id
			// matches.
			updateVerifyLocationChange(locationChangeOperation, path);
		}		
	}

	private void updateVerifyLocationChange(final RequestPatchOperation locationChangeOperation, final String path) {
		JamaRestLinkUpdateVerifier updateVerifier = new JamaRestLinkUpdateVerifier(getRestClient(),
				getRestClient().createPatch(path));

		// The cast holds because getLocationChangeOperation stores the converted JamaRestLocation
		// as the value.
		JamaRestLocation location = (JamaRestLocation) locationChangeOperation.getValue();
		// A location without a parent fails here rather than waiting for a parent id that could
		// never be checked.
		JamaRestParentItem parent = Preconditions.checkNotNull(location.getParent());

		updateVerifier.updateVerify(parent.getParentItemId(), locationChangeOperation, path);
	}

	private boolean patchUpdatableField(final Field<?> field) {
		// A field with no path is left out entirely, so a field that has none of the known
		// mappings and no original name is never patched.
		return !JamaItemBuilder.isExcludedField(field)
				&& getFieldPath(field) != null;
	}

	@Nullable
	private String getFieldPath(final Field<?> field) {
		// Name and description map to fixed paths and test steps to their JSON property name. Any
		// other field maps to the original name recorded by JamaFieldsToFieldConverter; for
		// example, original name "priority" gives /fields/priority.
		if (JamaFields.NAME.equals(field)) {
			return FIELDS_PREFIX +"name";
		} 

		if (JamaFields.DESCRIPTION.equals(field)) {
			return FIELDS_PREFIX +"description";
		}

		if (JamaTestStepFields.TEST_STEP.equals(field)) {
			String jsonFieldName = JamaTestStepFields.TEST_STEP.getPropertyChecked(
					JamaTestStepFields.PROPERTY_JSON_NAME);
			return FIELDS_PREFIX + jsonFieldName;
		}

		String originalName = field.getProperty(JamaFieldsToFieldConverter.ORIGINAL_NAME_KEY);
		if (originalName != null) {
			return FIELDS_PREFIX + originalName;
		}

		return null;
	}

	private RequestPatchOperation requestPatchOperation(final Field<?> field, final ArtifactDelta artifactDelta, 
			final ToModelValueConversion conversion) {
		// The path is never null here, because patchUpdatableField already removed fields without
		// one.
		String path = getFieldPath(field);
		Object value = convertPropertyValue(field, conversion);
		return new RequestPatchOperation(getOperationType(field, artifactDelta, value), path, value);
	}

	private RequestPatchOperation.OperationType getOperationType(final Field<?> field, final ArtifactDelta artifactDelta, 
			@Nullable final Object value) {

		Object originalValue = artifactDelta.getChangedFieldOriginalValue(field);
		// An original value that is null or an empty list counts as nothing to replace, so ADD is
		// chosen even when the new value is also null. For example, [] to ["A"] is ADD, ["A"] to
		// null is REMOVE, and "x" to "y" is REPLACE.
		if ((originalValue == null) || (originalValue instanceof List && ((List<?>) originalValue).isEmpty())) {
			return RequestPatchOperation.OperationType.ADD;
		}

		if (value == null) {
			return RequestPatchOperation.OperationType.REMOVE;
		}

		return RequestPatchOperation.OperationType.REPLACE;
	}

	@Nullable
	protected Object convertPropertyValue(final Field<?> field, final ToModelValueConversion conversion) {
		ToModelValue convertValue = conversion.convertValueOf(field);

		// This is checked before the multi-value case, so test steps become JamaRestTestStep
		// objects rather than strings.
		if (JamaTestStepFields.TEST_STEP.equals(field)) {
			return convertValue.toListOf(JamaRestTestStep.class);
		}

		if (field.isMultiValue()) {
			//in Jama a value column with values "Char1, Char2"  is patched with ["Char1","Char2"]
			return convertValue.toListOf(String.class);
		}

		// Other single values become Boolean or Long by field type, and String otherwise.
		if (Boolean.class.equals(field.getType())) {
			return convertValue.to(Boolean.class);
		}

		if (Long.class.equals(field.getType())) {
			return convertValue.to(Long.class);
		}

		return convertValue.to(String.class);
	}

	@Nullable
	private RequestPatchOperation getLocationChangeOperation(final ArtifactDelta delta, final ToModelValueConversion conversion) {
		// With no parent change there is no location operation and no verification read.
		if (!hierarchyHelper.hasParentChanged((EntityDelta) delta)) {
			return null;
		}

		Field<?> parentField = Preconditions.checkNotNull(hierarchyHelper.getActualParentField(delta.toArtifact()),
				"Parent field missing from delta schema");

		// Validation runs before the conversion, so an invalid move throws before any request is
		// built.
		hierarchyHelper.validateLocationChange(delta.toArtifact(), service);
		JamaRestLocation location = conversion.convertValueOf(parentField).to(JamaRestLocation.class);

		//Overwrite null location with location of the "project"
		if (location == null) {
			location = conversion.convertValueOf(ArtifactFields.PROJECT).to(JamaRestLocation.class);
		}

		// The location is always replaced, whatever the original location was.
		return new RequestPatchOperation(RequestPatchOperation.OperationType.REPLACE, "/location", location);
	}

}
