/*
 * Immutable value holding one route activity row: its id, its integration id, and the partition id
 * and container attributes of both its source and its target endpoint. readEntry creates it, the
 * migration transform replaces it, and populateUpdateStatement writes it back.
 */
package com.selvovo.internal.hub.route.sql.migration;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorEntry;

import java.util.List;

import lombok.NonNull;

class SqlRouteActivityMigratorEntry extends SqlStorageServiceMigratorEntry {

	private final String id;
	private final String integrationId;

	private final String sourcePartitionId;
	private final List<ContainerAttribute> sourceContainerAttributes;

	private final String targetPartitionId;
	private final List<ContainerAttribute> targetContainerAttributes;

	SqlRouteActivityMigratorEntry(@NonNull final String id, @NonNull final String integrationId, @NonNull final String sourcePartitionId,
			@NonNull final List<ContainerAttribute> sourceContainerAttributes,
			@NonNull final String targetPartitionId,
			@NonNull final List<ContainerAttribute> targetContainerAttributes) {
		super(false);

		this.id = id;
		this.integrationId = integrationId;

		this.sourcePartitionId = sourcePartitionId;
		this.sourceContainerAttributes = ImmutableList.copyOf(sourceContainerAttributes);

		this.targetPartitionId = targetPartitionId;
		this.targetContainerAttributes = ImmutableList.copyOf(targetContainerAttributes);
	}

	public String getId() {
		return id;
	}

	public String getIntegrationId() {
		return integrationId;
	}

	public String getSourcePartitionId() {
		return sourcePartitionId;
	}

	public List<ContainerAttribute> getSourceContainerAttributes() {
		return sourceContainerAttributes;
	}

	public String getTargetPartitionId() {
		return targetPartitionId;
	}

	public List<ContainerAttribute> getTargetContainerAttributes() {
		return targetContainerAttributes;
	}
}
