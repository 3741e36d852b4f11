/*
 * Converts between a Salesforce record id string and an artifact link whose target handle carries
 * that id. The entity direction takes the id's three-character key prefix, resolves it to an
 * artifact type through the current repository state, and builds a handle holding both type and
 * id. The model direction reads the id back off the link target, so a link made here round-trips
 * to the same string.
 */
package com.selvovo.connector.salesforce.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.repository.SalesforceRepositoryStateUtils;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceArtifactLinkValueConverter implements ToEntityValueConverter<String, ArtifactLink>,
		ToModelValueConverter<ArtifactLink, String> {
	@Inject
	private ArtifactLinkBuilder artifactLinkBuilder;
	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;
	@Inject
	// for testing
	RepositoryStateProvider stateProvider;

	SalesforceArtifactLinkValueConverter() {
	}

	@VisibleForTesting
	SalesforceArtifactLinkValueConverter(RepositoryStateProvider stateProvider) {
		this.stateProvider = stateProvider;
	}

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity source, Field<ArtifactLink> field, String targetId) {
		// An id such as 001xx000003DGb0 yields prefix 001; an id shorter than three characters
		// makes substring throw StringIndexOutOfBoundsException.
		String typePrefix = parseKeyPrefixFromId(targetId);

		ValueWithLabel type = SalesforceRepositoryStateUtils.getTypeFromKeyPrefix(stateProvider.get(), typePrefix);
		// An unknown prefix yields null rather than a link. Both attributes are set on the
		// injected handle builder before create(), and a fresh link builder wraps the resulting
		// handle.
		if (type != null) {
			artifactHandleBuilder.setAttribute(ArtifactFields.TYPE, type);
			artifactHandleBuilder.setAttribute(SalesforceFieldTemplates.ID, targetId);
			return artifactLinkBuilder.newEmptyBuilder().target(artifactHandleBuilder.create()).create();
		}
		return null;
	}

	@Override
	@Nullable
	public String toModelValue(Entity source, Field<ArtifactLink> field, ArtifactLink targetArtifact) {
		return targetArtifact.getTarget().getAttributeChecked(SalesforceFieldTemplates.ID);
	}

	public static String parseKeyPrefixFromId(String targetId) {
		// the key prefix is by definition the first three digits of the id
		return targetId.substring(0, 3);
	}
}
