package com.selvovo.artifacts.spi;

/**
 * Binds the operations of a connector that need no repository.
 */
public class ArtifactConnectorOperationBinder {

	private final OperationBindings bindings;

	/**
	 * Only the connector creates it, writing into the bindings that its connector operations are
	 * later selected from.
	 */
	ArtifactConnectorOperationBinder(OperationBindings bindings) {
		this.bindings = bindings;
	}

	/**
	 * Without this binding the connector assumes secure connections are supported and no person
	 * field is searchable.
	 */
	public void bindConnectorCapabilitiesTo(Class<? extends DefineArtifactConnectorCapabilitiesOperation> operation) {
		bindings.bind(DefineArtifactConnectorCapabilitiesOperation.class, operation);
	}

	public void bindRepositorySchemaTo(Class<? extends DefineRepositorySchemaOperation> operation) {
		bindings.bind(DefineRepositorySchemaOperation.class, operation);
	}

	public void bindArtifactHandleSchemaTo(Class<? extends DefineArtifactHandleSchemaOperation> operation) {
		bindings.bind(DefineArtifactHandleSchemaOperation.class, operation);
	}

	/**
	 * The brandings listed by this operation follow the default branding.
	 */
	public void bindListConnectorBrandingsTo(Class<? extends ListConnectorBrandingsOperation> operation) {
		bindings.bind(ListConnectorBrandingsOperation.class, operation);
	}
}
