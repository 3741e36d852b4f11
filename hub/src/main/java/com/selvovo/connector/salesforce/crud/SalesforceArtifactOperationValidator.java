/*
 * Guards create, update and delete by reading the artifact's TYPE attribute and checking it
 * against the repository state returned by the provider. When the instance does not allow the
 * operation, it throws UnsupportedOperationException with a formatted message. Each check is a
 * static method that the matching operation class calls before it sends any REST request.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.repository.SalesforceRepositoryStateUtils;

import java.text.MessageFormat;

/**
 * Ensure that types on the SF instance support the requested operations.
 */
class SalesforceArtifactOperationValidator {

	/**
	 * {0} is the operation name and {1} the type label, e.g. "Creation" and a type labelled Case
	 * give "Creation operation not supported for artifacts of type Case".
	 */
	static final String EXCEPTION_FORMAT_MSG = "{0} operation not supported for artifacts of type {1}";

	static void verifyArtifactSupportsCreate(RepositoryStateProvider stateProvider, Artifact artifact) {
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		// The provider is read on every call, so the check uses whatever repository state the
		// provider returns at that moment.
		if (!SalesforceRepositoryStateUtils.typeIsCreateable(stateProvider.get(), type)) {
			throw new UnsupportedOperationException(MessageFormat.format(EXCEPTION_FORMAT_MSG, "Creation",
					type.getLabel()));
		}
	}

	static void verifyArtifactSupportsUpdate(RepositoryStateProvider stateProvider, Artifact artifact) {
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		if (!SalesforceRepositoryStateUtils.typeIsUpdateable(stateProvider.get(), type)) {
			throw new UnsupportedOperationException(MessageFormat.format(EXCEPTION_FORMAT_MSG, "Update",
					type.getLabel()));
		}
	}

	/**
	 * Takes an Entity rather than an Artifact, so the delete operation can pass its ArtifactHandle
	 * straight in and only its TYPE attribute is read.
	 */
	static void verifyArtifactSupportsDelete(RepositoryStateProvider stateProvider, Entity artifact) {
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		if (!SalesforceRepositoryStateUtils.typeIsDeletable(stateProvider.get(), type)) {
			throw new UnsupportedOperationException(MessageFormat.format(EXCEPTION_FORMAT_MSG, "Deletion",
					type.getLabel()));
		}
	}
}
