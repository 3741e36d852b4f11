/*
 * Converts between a string field value and a ProCloudServerTaggedValue in both directions. Toward
 * the model, it builds a tagged value from the field's label, the string and the entity's
 * identifier. It also adds the current user's identifier GUID when the repository's Pro Cloud
 * version requires a GUID token or the model has security enabled. Toward the entity, it keeps
 * only the tag's value. The injected providers are passed into the static convert, so the same
 * logic runs without an instance.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue.ProCloudServerTaggedValue;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerAuthenticationState;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerRetrieveRepositoryStateOperation;
import com.selvovo.connector.sparxsystems.procloudserver.repository.ProCloudServerVersion;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerTagConverter implements ToEntityValueConverter<ProCloudServerTaggedValue, String>,
		ToModelValueConverter<String, ProCloudServerTaggedValue> {

	@Inject
	private AuthenticationStateProvider authenticationStateProvider;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	/**
	 * The tag title is the field's label, not its identity, so two fields that share a label
	 * produce tags with the same title.
	 */
	static ProCloudServerTaggedValue convert(RepositoryStateProvider repositoryStateProvider,
			AuthenticationStateProvider authenticationStateProvider, Entity entity, Field<String> field, String value) {
		ProCloudServerTaggedValue taggedValue = new ProCloudServerTaggedValue();

		taggedValue.setTitle(field.getLabel());
		taggedValue.setValue(value);
		taggedValue.setResourceIdentifier(entity.getAttributeChecked(ProCloudServerFieldTemplates.IDENTIFIER));

		// A new authentication state wrapper is built around the provider on each call; its user
		// GUID is only read when the check below passes.
		ProCloudServerAuthenticationState authenticationState = new ProCloudServerAuthenticationState(
				authenticationStateProvider);
		if (isGuidTokenRequired(repositoryStateProvider, authenticationState)) {
			taggedValue.setUserIdentifier(authenticationState.getUserIdentifierGuid());
		}
		return taggedValue;
	}

	/**
	 * True when the server version demands a GUID token or the model is security enabled; with
	 * neither, the tagged value gets no user identifier. ProCloudServerResourceBuilder applies the
	 * same rule to whole resources.
	 */
	private static boolean isGuidTokenRequired(RepositoryStateProvider repositoryStateProvider,
			ProCloudServerAuthenticationState authenticationState) {
		return repositoryStateProvider.get()
				.get(ProCloudServerRetrieveRepositoryStateOperation.PRO_CLOUD_VERSION)
				.requiresGuidToken() || authenticationState.isSecurityEnabledModel();
	}

	@Override
	public @Nullable ProCloudServerTaggedValue toModelValue(Entity entity, Field<String> field, String value) {
		return convert(repositoryStateProvider, authenticationStateProvider, entity, field, value);
	}

	@Override
	public @Nullable String toEntityValue(Entity entity, Field<String> field, ProCloudServerTaggedValue tag) {
		return tag.getValue();
	}

}
