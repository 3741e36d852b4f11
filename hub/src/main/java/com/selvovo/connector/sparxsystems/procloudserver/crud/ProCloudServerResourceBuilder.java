/*
 * Builds the resource payload sent to the server when an artifact is created or updated. Both
 * paths start from the same base. A user identifier property is added when a GUID token is
 * required, then one string property per changed field. Type, parent and summary are skipped, as
 * are fields written elsewhere (comments and generated tag fields). Creation then adds parent and
 * type with namespace URIs, while update adds the identifier taken from the artifact's handle. All
 * values go through the model value conversion passed in by the caller.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldPropertyKeys;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerAuthenticationState;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerRetrieveRepositoryStateOperation;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldBuilders;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

public class ProCloudServerResourceBuilder {

	private final ProCloudServerAuthenticationState authenticationState;
	private final ToModelValueConversion conversion;
	private final RepositoryStateProvider repositoryStateProvider;

	public ProCloudServerResourceBuilder(AuthenticationStateProvider authenticationStateProvider,
			ToModelValueConversion conversion, RepositoryStateProvider repositoryStateProvider) {
		this.conversion = conversion;
		this.repositoryStateProvider = repositoryStateProvider;
		// The authentication state wrapper is built once and reused for every payload this builder
		// produces.
		this.authenticationState = new ProCloudServerAuthenticationState(authenticationStateProvider);
	}

	public ProCloudServerResource buildForCreation(ArtifactDelta artifactDelta) {
		ProCloudServerResource resource = build(artifactDelta);
		// Parent and type are added on creation whether or not they changed, since
		// setChangedFields skips them.
		resource.addProperty(ProCloudServerFieldBuilders.parent().getIdentity(),
				conversion.convertValueOf(ProCloudServerFieldTemplates.PARENT).to(String.class),
				"http://www.sparxsystems.com.au/oslc_am#");
		resource.addProperty(ArtifactFields.TYPE.getIdentity(),
				conversion.convertValueOf(ArtifactFields.TYPE).to(String.class), "http://purl.org/dc/terms/");
		return resource;
	}

	public ProCloudServerResource buildForUpdate(ArtifactDelta artifactDelta) {
		Artifact artifact = artifactDelta.toArtifact();

		ProCloudServerResource resource = build(artifactDelta);
		// The GUID comes from the handle, so the update payload names its target even when the
		// identifier itself did not change.
		String guid = artifact.toHandle().getAttributeChecked(ProCloudServerFieldTemplates.IDENTIFIER);
		resource.addProperty(ProCloudServerFieldTemplates.IDENTIFIER.getIdentity(), guid,
				"http://purl.org/dc/terms/");
		return resource;
	}

	private ProCloudServerResource build(ArtifactDelta artifactDelta) {
		ProCloudServerResource resource = new ProCloudServerResource();
		setAuthenticationGuidIfSecurityEnabled(resource);
		setChangedFields(resource, artifactDelta);
		return resource;
	}

	private void setChangedFields(ProCloudServerResource resource, ArtifactDelta artifactDelta) {
		// Only fields changed in the delta are sent; unchanged fields are left out of the payload.
		for (Field<?> field : artifactDelta.getChangedFields()) {
			if (!isStandardField(field) && !isFieldHandledAtSeparateEndpoint(field)) {
				// Every value is converted to a String before it is added, whatever the field's
				// type.
				String value = conversion.convertValueOf(field).to(String.class);
				resource.addProperty(field, value);
			}
		}
	}

	private boolean isFieldHandledAtSeparateEndpoint(Field<?> field) {
		// Comments go through ProCloudServerCommentWriter instead. A field is excluded only when
		// IS_GENERATED_TAG_FIELD is Boolean.TRUE; a missing or false property keeps it.
		return ArtifactFields.COMMENTS.equals(field.getFieldTemplate())
				|| Boolean.TRUE.equals(field.getProperty(ProCloudServerFieldPropertyKeys.IS_GENERATED_TAG_FIELD));
	}

	private boolean isStandardField(Field<?> field) {
		// A field without a template is never standard, so its value is sent.
		return field.getFieldTemplate() != null && (ArtifactFields.TYPE.equals(field.getFieldTemplate())
				|| ProCloudServerFieldTemplates.PARENT.equals(field.getFieldTemplate())
				|| ArtifactFields.SUMMARY.equals(field.getFieldTemplate()));
	}

	private void setAuthenticationGuidIfSecurityEnabled(ProCloudServerResource resource) {
		if (isGuidTokenRequired()) {
			resource.addProperty("useridentifier", authenticationState.getUserIdentifierGuid(),
					"http://www.sparxsystems.com.au/oslc_am#");
		}
	}

	/**
	 * Same rule as in ProCloudServerTagConverter: the Pro Cloud version demands a GUID token, or
	 * the model is security enabled.
	 */
	private boolean isGuidTokenRequired() {
		return repositoryStateProvider.get()
				.get(ProCloudServerRetrieveRepositoryStateOperation.PRO_CLOUD_VERSION)
				.requiresGuidToken() || authenticationState.isSecurityEnabledModel();
	}
}
