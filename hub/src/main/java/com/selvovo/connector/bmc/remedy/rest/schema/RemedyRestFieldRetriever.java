/*
 * Picks a version-specific retriever and filters a Remedy form's fields down to the ones offered
 * when an artifact is created. newInstance asks RemedyRestVersionUtil for the repository version
 * and returns either the post-1808 or the pre-1808 subclass, which fetch the raw field lists per
 * form. retrieveFieldsForArtifactCreationFiltered takes the subclass's creation fields and keeps
 * only those whose field ID also appears in a modification field list the caller already holds.
 * For non-task types it also drops type-specific excluded fields and keeps only required ones.
 */
package com.selvovo.connector.bmc.remedy.rest.schema;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestFieldConstants;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.repository.RemedyRestVersionUtil;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class RemedyRestFieldRetriever {

	/**
	 * The version is checked once, here, so a retriever keeps its variant for its whole life; only
	 * the post-1808 variant gets the stateProvider.
	 */
	public static RemedyRestFieldRetriever newInstance(RestClient client, RepositoryStateProvider stateProvider) {
		if (isRemedy1808OrHigher(stateProvider)) {
			return new RemedyRestPost1808FieldRetriever(client, stateProvider);
		}
		return new RemedyRestPre1808FieldRetriever(client);
	}

	public static boolean isRemedy1808OrHigher(RepositoryStateProvider stateProvider) {
		return RemedyRestVersionUtil.isRemedy1808OrHigher(stateProvider);
	}

	public abstract List<RemedyRestField> retrieveFields(ValueWithLabel type);

	/**
	 * Fields match by field ID alone. A creation field with ID "X" survives only if some entry in
	 * restFieldsForModification also has ID "X". Tasks skip the exclusion and required filters, so
	 * optional task fields stay in the result.
	 */
	public List<RemedyRestField> retrieveFieldsForArtifactCreationFiltered(ValueWithLabel type,
			List<RemedyRestField> restFieldsForModification) {
		List<RemedyRestField> creationFields = retrieveFieldsForArtifactCreation(type);

		if (RemedyArtifactType.isTask(type)) {
			// only filter by fields shown on edit page for tasks
			return creationFields.stream().filter(field -> existsOnModificationForm(field, restFieldsForModification))
					.collect(Collectors.toList());
		} else {
			// Exclusions run before the required check, so a field that is required but excluded
			// for its type is still dropped.
			return creationFields.stream().filter(field -> !isFieldIgnoredForCreation(field, type))
					.filter(field -> existsOnModificationForm(field, restFieldsForModification))
					// only return mandatory fields
					.filter(field -> isRequiredForCreate(type, field)).collect(Collectors.toList());
		}
	}

	protected abstract List<RemedyRestField> retrieveFieldsForArtifactCreation(ValueWithLabel type);

	/**
	 * Scans the whole modification list for each creation field and stops at the first equal ID,
	 * so the cost grows with the product of both list sizes.
	 */
	private boolean existsOnModificationForm(RemedyRestField field, List<RemedyRestField> restFieldsForModification) {
		Optional<RemedyRestField> matchingModificationField = restFieldsForModification.stream()
				.filter(fieldForModification -> fieldForModification.getFieldId().equals(field.getFieldId()))
				.findFirst();
		return matchingModificationField.isPresent();
	}

	/**
	 * Types other than work order, problem and change exclude nothing here. Work orders compare
	 * database names, and changes also compare field ID "7".
	 */
	private boolean isFieldIgnoredForCreation(RemedyRestField field, ValueWithLabel type) {
		if (RemedyArtifactType.isWorkOrder(type)) {
			return isWorkOrderRequestManagerBuilderField(field) || isWorkOrderSupportGroupNameField(field);
		} else if (RemedyArtifactType.isProblem(type)) {
			return isSubmitterField(field);
		} else if (RemedyArtifactType.isChange(type)) {
			return isChangeRequestStatusField(field) || isSubmitterField(field);
		} else {
			return false;
		}
	}

	private boolean isWorkOrderSupportGroupNameField(RemedyRestField field) {
		// Exact, case-sensitive comparison against a fixed database name rather than a
		// RemedyFieldBuilders identity.
		return field.getFieldDatabaseName().equals("Support Group Name");
	}

	private boolean isWorkOrderRequestManagerBuilderField(RemedyRestField field) {
		return field.getFieldDatabaseName().equals(RemedyFieldBuilders.WORK_ORDER_REQUEST_MANAGER_BUILDER.getIdentity());
	}

	private boolean isSubmitterField(RemedyRestField field) {
		return field.getFieldDatabaseName().equals(RemedyFieldBuilders.SUBMITTER_BUILDER.getIdentity());
	}

	private boolean isChangeRequestStatusField(RemedyRestField field) {
		return field.getFieldId().equals("7");
	}

	/**
	 * Either source is enough. A field Remedy does not flag as required still passes if
	 * RemedyRestFieldConstants lists its database name as required for this type.
	 */
	private boolean isRequiredForCreate(ValueWithLabel type, RemedyRestField field) {
		// check both the required flag from Remedy and the known required field names
		return field.isRequired() || RemedyRestFieldConstants.isRequiredForCreate(type, field.getFieldDatabaseName());
	}

	/**
	 * Used by the subclasses' retrieveFieldsForArtifactCreation, so read-only fields are removed
	 * before the filtering above runs.
	 */
	protected boolean isReadOnly(RemedyRestField restField, ValueWithLabel artifactType) {
		return RemedyRestFieldConstants.isReadOnly(artifactType, restField);
	}

	/**
	 * Unlike the private check above, this one looks the database name up in
	 * RemedyRestFieldConstants for any artifact type.
	 */
	protected boolean isIgnoredForCreation(RemedyRestField restField, ValueWithLabel artifactType) {
		return RemedyRestFieldConstants.isIgnoredForCreation(artifactType, restField.getFieldDatabaseName());
	}

	/**
	 * Subclasses return a map from field ID to database name for the type's base form.
	 */
	public abstract Map<String, String> retrieveBaseFormFieldDatabaseNamesById(ValueWithLabel type);

	public abstract List<RemedyRestField> retrieveRestFields(String formName);

}
