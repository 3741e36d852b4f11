package com.selvovo.artifacts.registry;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.exceptions.UnrecognizedConnectorKindException;

import java.util.List;
import java.util.Map;

/**
 * The connectors found on the class path and in the connector folder, by kind.
 */
public class ConnectorRegistry {

	private final Map<String, ArtifactConnector> connectors;

	/**
	 * A later connector of the same kind replaces an earlier one. The builder adds class-path
	 * connectors first, so a folder connector of the same kind wins.
	 */
	ConnectorRegistry(List<ArtifactConnector> connectors) {
		ImmutableMap.Builder<String, ArtifactConnector> byKind = ImmutableMap.builder();
		for (ArtifactConnector connector : connectors) {
			byKind.put(connector.getKind(), connector);
		}
		this.connectors = byKind.buildKeepingLast();
	}

	public static ConnectorRegistryBuilder builder() {
		return new ConnectorRegistryBuilder();
	}

	/**
	 * An unknown kind throws rather than giving null.
	 */
	public ArtifactConnector getConnector(String kind) throws UnrecognizedConnectorKindException {
		ArtifactConnector connector = connectors.get(kind);
		if (connector == null) {
			throw new UnrecognizedConnectorKindException("No connector of kind " + kind);
		}
		return connector;
	}

	public List<ArtifactConnector> getConnectors() {
		return ImmutableList.copyOf(connectors.values());
	}
}
