/*
 * Extends SharePoint repository validation with checks on the optional workday and workweek hours
 * attributes. The inherited checks run first. Each attribute that is set is then parsed through
 * the schema's checked getter, and any ConnectorException is recorded as a validation error with
 * its message instead of being thrown.
 */
package com.selvovo.connector.microsoft.projectserver.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.microsoft.authentication.SharePointValidateRepositoryOperation;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;

public class ProjectServerValidateRepositoryOperation extends SharePointValidateRepositoryOperation {

	@Override
	public void validateRepository(ArtifactRepository repository, ValidationStatus validationStatus) {
		super.validateRepository(repository, validationStatus);
		validateWorkingHours(repository, validationStatus);
	}

	private void validateWorkingHours(ArtifactRepository repository, ValidationStatus validationStatus) {
		// Empty attributes are skipped, so leaving either value unset is never an error. The two
		// checks are independent, so both errors can be reported together.
		if (!repository.isAttributeEmpty(ProjectServerRepositorySchema.WORKDAY_HOURS)) {
			try {
				ProjectServerRepositorySchema.getWorkdayHoursChecked(repository);
			} catch (ConnectorException e) {
				validationStatus.addError(e.getMessage(), new Field[0]);
			}
		}
		if (!repository.isAttributeEmpty(ProjectServerRepositorySchema.WORKWEEK_HOURS)) {
			try {
				ProjectServerRepositorySchema.getWorkweekHoursChecked(repository);
			} catch (ConnectorException e) {
				validationStatus.addError(e.getMessage(), new Field[0]);
			}
		}
	}
}
