/*
 * Builds an authentication settings builder for the authenticator that the connector resolves by
 * id. First the repository's stored authentication settings are copied into that authenticator's
 * schema scope, pairing fields only when their identities are equal. The authenticator then builds
 * from the repository and the filled scope.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.authentication.AuthenticationSchemaScope;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicateFactory;

import org.springframework.stereotype.Component;

@Component
public class AuthenticationSettingsConverter {

	public AuthenticationSettingsBuilder newAuthenticationSettingsBuilder(String authenticatorId,
			ArtifactRepository artifactRepository, ArtifactConnector connector) {
		Authenticator authenticator = connector.getAuthenticatorById(authenticatorId);
		AuthenticationSchemaScope schemaScope = authenticator.getAuthenticationSchemaScope();
		// The copy runs before the builder is created so the builder receives a scope that already
		// holds the stored values; source fields with no identity match in the scope are not
		// copied.
		EntityAttributeCopier.from(artifactRepository.getAuthenticationSettings()).to(schemaScope)
				.matchingFieldsOnly(byIdentity()).copy();
		return authenticator.newAuthenticationSettingsBuilder(artifactRepository, schemaScope);
	}

	private FieldPredicateFactory byIdentity() {
		return new FieldPredicateFactory() {
			@Override
			public FieldPredicate create(final Field<?> field) {
				return new FieldPredicate() {

					@Override
					public String toString() {
						return "By Identity";
					}

					@Override
					public boolean accept(Field<?> candidate) {
						return candidate.getIdentity().equals(field.getIdentity());
					}

				};
			}
		};
	}

}
