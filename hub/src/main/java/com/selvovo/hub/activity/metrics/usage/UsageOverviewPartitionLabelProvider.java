/*
 * Builds a readable label for a collection partition by joining attribute labels with " - ".
 * Partitions from connectors whose repository categories include DATABASE get a catalog - schema -
 * table label. All others get a label from the project field and the type field, each preceded by
 * its dependencies. A null result means the needed fields or attributes are missing.
 */
package com.selvovo.hub.activity.metrics.usage;

import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.datastream.analytics.services.DataSqlFieldTemplates;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class UsageOverviewPartitionLabelProvider {

	private static final String PARTITION_LABEL_SEPARATOR = " - ";

	private final ConnectorDiscoveryService connectorDiscoveryService;

	@Inject
	UsageOverviewPartitionLabelProvider(ConnectorDiscoveryService connectorDiscoveryService) {
		this.connectorDiscoveryService = connectorDiscoveryService;
	}

	@Nullable
	String toLabel(CollectionPartition partition) {
		// The database check runs first, so those partitions never reach the project/type logic
		// even if their schema has a project field.
		if (isAnalyticsCollection(partition)) {
			return analyticsLabel(partition);
		}
		Schema partitionSchema = partition.getSchema();

		Field<?> project = partitionSchema.getField(StandardFields.PROJECT);
		// Without a project field no label is produced, even when a type field exists.
		if (project == null) {
			return null;
		}
		// Dependencies go before the field they belong to, so their labels appear earlier in the
		// joined string.
		List<Field<?>> projectFields = new LinkedList<Field<?>>(project.dependencies());
		projectFields.add(project);

		List<Field<?>> typeFields = new LinkedList<Field<?>>();
		Field<?> type = partitionSchema.getField(StandardFields.TYPE);
		if (type != null) {
			typeFields.addAll(type.dependencies());
			typeFields.add(type);
		}

		// we don't want type fields duplicated in both project and type
		List<Field<?>> projectAndTypeFields = new LinkedList<Field<?>>();
		// Project-side fields equivalent to any type field are dropped and the type list's copy is
		// kept; e.g. project fields [A, P] and type fields [A, T] give [P, A, T].
		projectAndTypeFields.addAll(projectFields.stream()
				.filter(projectField -> typeFields.stream().noneMatch(
						typeField -> typeField.equivalent(projectField)))
				.collect(Collectors.toList()));
		projectAndTypeFields.addAll(typeFields);

		// Only ValueWithLabel fields with non-empty attributes contribute; if none do, joining
		// yields an empty string rather than null.
		return FieldIterable.from(projectAndTypeFields).type(ValueWithLabel.class)
				.filter(FieldPredicates.not(FieldPredicates.emptyAttributes(partition))).stream()
				.map(partition::getAttribute).filter(Objects::nonNull).map(ValueWithLabel::getLabel)
				.collect(Collectors.joining(PARTITION_LABEL_SEPARATOR));
	}

	@Nullable
	private String analyticsLabel(CollectionPartition partition) {
		// If any of the three parts is empty, the method returns null rather than a partial label.
		if (partition.isAttributeEmpty(SqlFieldTemplates.CATALOG)
				|| partition.isAttributeEmpty(SqlFieldTemplates.SCHEMA)
				|| partition.isAttributeEmpty(SqlFieldTemplates.TABLE)) {
			return null;
		}
		return partition.getAttributeChecked(DataSqlFieldTemplates.CATALOG).getLabel() + PARTITION_LABEL_SEPARATOR
				+ partition.getAttributeChecked(DataSqlFieldTemplates.SCHEMA).getLabel()
				+ PARTITION_LABEL_SEPARATOR + partition.getAttributeChecked(DataSqlFieldTemplates.TABLE).getLabel();
	}

	private boolean isAnalyticsCollection(CollectionPartition partition) {
		return this.connectorDiscoveryService.getConnector(partition.getRepositoryHandle().getConnectorKind())
				.listRepositoryCategories().contains(StandardRepositoryCategory.DATABASE);
	}

}
