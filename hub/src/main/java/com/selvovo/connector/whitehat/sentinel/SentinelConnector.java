/*
 * Registers every WhiteHat Sentinel operation with the artifact framework: connector-level schemas
 * and capabilities, repository validation, and the per-artifact-service operations for schemas,
 * retrieval, update, search, transitions, field options and container listing. Besides the
 * binders, it supplies the configurators for the REST client and value conversion, plus the single
 * API-key authenticator. Nothing here holds state; each method only maps framework slots to
 * Sentinel classes, so supporting a new artifact kind means adding its schema, retrieval/update
 * operations and capability checks in matching places.
 */
package com.selvovo.connector.whitehat.sentinel;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.whitehat.sentinel.convert.SentinelValueConversionConfigurator;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelDastAssetRetrieveArtifactOperation;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelDastAssetUpdateArtifactOperation;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelDastVulnerabilityRetrieveArtifactOperation;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelDastVulnerabilityUpdateArtifactOperation;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelListTransitionsOperation;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelPerformTransitionOperation;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelSastAssetRetrieveArtifactOperation;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelSastAssetUpdateArtifactOperation;
import com.selvovo.connector.whitehat.sentinel.crud.SentinelSastVulnerabilityRetrieveArtifactOperation;
import com.selvovo.connector.whitehat.sentinel.options.SentinelArtifactFieldOptionsBinderOperation;
import com.selvovo.connector.whitehat.sentinel.repository.SentinelRepositorySchema;
import com.selvovo.connector.whitehat.sentinel.repository.SentinelValidateRepositoryOperation;
import com.selvovo.connector.whitehat.sentinel.repository.authentication.SentinelAuthenticationOperation;
import com.selvovo.connector.whitehat.sentinel.repository.authentication.apikey.SentinelApiKeyAuthenticator;
import com.selvovo.connector.whitehat.sentinel.rest.SentinelRestClientConfigurator;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactHandleSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactSchemaScope;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelDastAssetArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelDastVulnerabilityArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelSastAssetArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelSastVulnerabilityArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.search.SentinelListSearchTypesOperation;
import com.selvovo.connector.whitehat.sentinel.search.SentinelSearchArtifactOperationBinder;

import java.util.Collections;
import java.util.Set;

public class SentinelConnector extends AbstractArtifactConnector {

	/**
	 * Connector kind identifier handed to the superclass; it is a fixed string and is never built
	 * from input.
	 */
	private static final String KIND = "com.selvovo.connector.whitehat.sentinel";

	public SentinelConnector() {
		super(KIND);
	}

	/**
	 * Connector-wide bindings: capabilities, the repository configuration schema and the schema
	 * for artifact handles.
	 */
	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		binder.bindConnectorCapabilitiesTo(SentinelArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(SentinelRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(SentinelArtifactHandleSchema.class);

	}

	@Override
	public void bindRepositoryServiceOperations(RepositoryServiceOperationBinder binder) {
		binder.bindValidationTo(SentinelValidateRepositoryOperation.class);
	}

	/**
	 * Delegates to the private helpers below, grouping bindings by concern; capabilities,
	 * authentication, field options and container listing are bound directly here.
	 */
	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactServiceCapabilitiesTo(SentinelArtifactServiceCapabilities.class);
		binder.bindAuthenticationTo(SentinelAuthenticationOperation.class);
		binder.bindListFieldOptionsTo(SentinelArtifactFieldOptionsBinderOperation.class);
		bindSchemaOperations(binder);
		bindCrudOperations(binder);
		bindSearchOperations(binder);
		bindTransitionOperations(binder);

		// containment
		binder.bindListContainersTo(SentinelListContainerOperationBinderOperation.class);

	}

	/**
	 * Binds the schema scope plus one schema retrieval for each of the four artifact kinds: DAST
	 * and SAST vulnerabilities and assets.
	 */
	private void bindSchemaOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactSchemaScopeTo(SentinelArtifactSchemaScope.class);
		binder.bindArtifactSchemaRetrievalTo(SentinelDastVulnerabilityArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(SentinelSastVulnerabilityArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(SentinelSastAssetArtifactSchema.class);
		binder.bindArtifactSchemaRetrievalTo(SentinelDastAssetArtifactSchema.class);

	}

	/**
	 * Retrieval is bound for all four artifact kinds but update for only three; SAST
	 * vulnerabilities have no update operation, consistent with
	 * SentinelArtifactServiceCapabilities.supportsUpdateArtifact.
	 */
	private void bindCrudOperations(ArtifactServiceOperationBinder binder) {
		binder.bindArtifactRetrievalTo(SentinelDastVulnerabilityRetrieveArtifactOperation.class);
		binder.bindArtifactRetrievalTo(SentinelSastVulnerabilityRetrieveArtifactOperation.class);
		binder.bindArtifactUpdateTo(SentinelDastVulnerabilityUpdateArtifactOperation.class);
		binder.bindArtifactUpdateTo(SentinelSastAssetUpdateArtifactOperation.class);
		binder.bindArtifactUpdateTo(SentinelDastAssetUpdateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(SentinelSastAssetRetrieveArtifactOperation.class);
		binder.bindArtifactRetrievalTo(SentinelDastAssetRetrieveArtifactOperation.class);

	}

	private void bindSearchOperations(ArtifactServiceOperationBinder binder) {
		binder.bindListSearchTypesTo(SentinelListSearchTypesOperation.class);
		binder.bindSearchArtifactTo(SentinelSearchArtifactOperationBinder.class);
	}

	private void bindTransitionOperations(ArtifactServiceOperationBinder binder) {
		binder.bindListTransitionsTo(SentinelListTransitionsOperation.class);
		binder.bindPerformTransitionTo(SentinelPerformTransitionOperation.class);
	}

	/**
	 * Immutable set of the two configurators; SentinelValueConversionConfigurator is what makes
	 * the Sentinel value converters available.
	 */
	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		return ImmutableSet.of(SentinelRestClientConfigurator.class, SentinelValueConversionConfigurator.class);
	}

	/**
	 * API-key authentication is the only authenticator offered.
	 */
	@Override
	public Set<Class<? extends Authenticator>> getAuthenticatorClasses() {
		return Collections.singleton(SentinelApiKeyAuthenticator.class);
	}

	@Override
	public String getLabel() {
		// Display name of the connector.
		return "WhiteHat Sentinel";
	}

}
