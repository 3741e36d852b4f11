/*
 * Builds type options from a full list of tables. The constructor indexes the tables by sys_id,
 * and apply uses that index to walk each table's superclass chain and collect ancestor names. The
 * names go into a comma-joined "type-ancestor-list" property. A table with "task" among its
 * ancestors gets its plain label. Any other table gets "label (name)" and is tagged internal
 * unless its name is listed in the repository's enabled non-task tables attribute. A null table,
 * name or label yields null.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskTable;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter to convert from ServiceDeskTable to ValueWithLabel, using the
 * table's label.
 * 
 * This is intended to be used with the list of all tables, allowing for
 * lookups of parent tables by sys_id. Normally, the label is constructed in
 * the format "table label (table name)". However, we don't display the table
 * name for tables that have task among their ancestors.
 */
public class ServiceDeskTableToValueWithLabel implements Function<ServiceDeskTable, ValueWithLabel> {
	private static final Function<ServiceDeskTable, String> BY_SYS_ID = new Function<ServiceDeskTable, String>() {
		@Override
		@Nullable
		public String apply(@Nullable ServiceDeskTable table) {
			return table == null ? null : table.getSysId();
		}
	};

	private final ArtifactRepository repository;
	private final Map<String, ServiceDeskTable> hierarchyTablesBySysId;

	public ServiceDeskTableToValueWithLabel(List<ServiceDeskTable> tables, ArtifactRepository repository) {
		// Guava's uniqueIndex throws IllegalArgumentException when two tables share a sys_id and
		// NullPointerException when a sys_id is null, so the list must hold each sys_id once.
		hierarchyTablesBySysId = FluentIterable.from(tables).uniqueIndex(BY_SYS_ID);
		this.repository = repository;
	}

	@Override
	@Nullable
	public ValueWithLabel apply(@Nullable ServiceDeskTable table) {
		if (table == null) {
			return null;
		}
		String tableName = table.getName();
		if (tableName == null) {
			return null;
		}
		List<String> ancestorList = getAncestorIds(table, new ArrayList<String>());

		// Matched against ancestor names only, so a table whose parent chain reaches "task" counts
		// as a task type, but the "task" table itself does not.
		boolean isTaskType = ancestorList.contains("task");
		String tableLabel = getLabel(table, isTaskType);
		if (tableLabel == null) {
			return null;
		}
		// Nearest ancestor comes first, for example "task" for a table whose parent is task; a
		// table with no known parent gets an empty string.
		String ancestorString = Joiner.on(',').skipNulls().join(ancestorList);
		ValueWithLabelBuilder builder = ValueWithLabel.builder().id(tableName).label(tableLabel)
				.property("type-ancestor-list", ancestorString);
		// Reads and parses the repository attribute again for every table converted.
		if (!isTaskType && !getEnabledNonTaskTables().contains(tableName)) {
			// Tables outside the task hierarchy are internal unless they are
			// enabled for the repository
			builder.tag(StandardOptionTags.INTERNAL_TYPE);
		}

		return builder.create();
	}

	@VisibleForTesting
	@Nullable
	String getLabel(ServiceDeskTable table, boolean isTaskType) {
		String tableName = table.getName();
		if (tableName != null) {
			String tableLabel = table.getLabel();
			if (tableLabel != null) {
				if (isTaskType) {
					return tableLabel;
				}
				// For example label "Incident" and name "incident" give "Incident (incident)".
				return MessageFormat.format("{0} ({1})", tableLabel, tableName);
			}
		}
		return null;
	}

	private List<String> getAncestorIds(ServiceDeskTable table, List<String> ancestorIds) {
		// The walk ends at a table whose superclass is null or not among the indexed tables, so
		// ancestors outside the list are not reported.
		if (table.getSuperClass() == null || !hierarchyTablesBySysId.containsKey(table.getSuperClass())) {
			return ancestorIds;
		}

		ServiceDeskTable parentTable = hierarchyTablesBySysId.get(table.getSuperClass());
		// Parent names are appended in walk order; a null name is kept here and later skipped by
		// the Joiner.
		ancestorIds.add(parentTable.getName());

		return getAncestorIds(parentTable, ancestorIds);
	}

	private List<String> getEnabledNonTaskTables() {
		String fullySupportedReferenceNames = repository
				.getAttribute(ServiceDeskRepositorySchema.ENABLED_NON_TASK_TABLES);
		List<String> fields = parseToList(fullySupportedReferenceNames);
		return fields;
	}

	private List<String> parseToList(@Nullable String referenceNames) {
		// For example " a, ,b " gives [a, b], and a null attribute gives an empty list.
		return new ArrayList<String>(Splitter.on(",").omitEmptyStrings().trimResults().splitToList(
				Strings.nullToEmpty(referenceNames)));
	}
}
