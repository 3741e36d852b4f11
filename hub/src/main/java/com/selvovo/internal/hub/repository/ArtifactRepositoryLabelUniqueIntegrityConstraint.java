/*
 * Keeps repository connection labels unique. It gives the generic uniqueness constraint the label
 * as the value to compare and builds the error reported when two labels clash.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.constraints.UniqueConfigurationIntegrityConstraint;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ArtifactRepositoryLabelUniqueIntegrityConstraint extends
		UniqueConfigurationIntegrityConstraint<ArtifactRepository> {

	ArtifactRepositoryLabelUniqueIntegrityConstraint() {
		super(ArtifactRepository.class);
	}

	@Override
	@Nullable
	protected String getValue(ArtifactRepository artifactRepository) {
		// May return null, as the @Nullable return type allows.
		return artifactRepository.getLabel();
	}

	@Override
	protected ValidationStatus createUniqueConstraintViolationStatus(ArtifactRepository artifactRepository) {
		ValidationStatus validationStatus = new ValidationStatus();
		// {0} is the schema's display label for the label field and appears twice; {1} is the
		// clashing label. With field label Name and label Main, the error reads: Connection Name
		// "Main" is already in use, please provide a different Name. The empty Field array passes
		// no fields with the error.
		validationStatus.addError(MessageFormat.format(
				"Connection {0} \"{1}\" is already in use, please provide a different {0}.", artifactRepository
						.getSchema().getFieldChecked(RepositoryFields.LABEL).getLabel(), artifactRepository.getLabel()),
				new Field[0]);
		return validationStatus;
	}

}
