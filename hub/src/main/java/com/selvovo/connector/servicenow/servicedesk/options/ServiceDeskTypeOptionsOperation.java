/*
 * Lists every ServiceDesk table as a type option. It fetches all tables through a REST query and
 * removes duplicates using equals and hashCode. Each remaining table is converted by
 * ServiceDeskTableToValueWithLabel, which also uses the deduplicated list as its ancestor index.
 * Null results and options rejected by SupportedTablesFilter are dropped, and the rest are ordered
 * by label. Names of duplicate tables are logged as a warning, and a static map keyed by
 * repository id stops the same set from being logged on every listing.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskTable;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskTypeOptionsOperation extends ListFieldOptionsOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskTypeOptionsOperation.class);
	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository repository;

	/**
	 * track repositories that have had the duplicates warning logged
	 */
	private static Map<String, String> repositoryDuplicateTables = new ConcurrentHashMap<String, String>();

	@Blocking
	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The deduplicated list is both the stream being converted and the index the converter
		// uses to resolve parents.
		List<ServiceDeskTable> tables = removeDuplicates(getAllTables());

		return tables.stream()
				.map(new ServiceDeskTableToValueWithLabel(tables, repository))
				.filter(option -> option != null)
				.filter(new SupportedTablesFilter())
				.collect(ImmutableList.toImmutableList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Final order comes from here, since removeDuplicates returns the tables in hash-set
		// order.
		return OptionsOrdering.byLabel();
	}

	/**
	 * Fetch the tables from the source-system.
	 */
	private List<ServiceDeskTable> getAllTables() {
		return new ServiceDeskQueryOperation<>(client, "", new ServiceDeskTable())
				.doGet();
	}

	/**
	 * Remove duplicate entries from a List of {@link ServiceDeskTable}
	 * instances. Further, this method adds a warning in the log when duplicates
	 * are removed.
	 */
	private List<ServiceDeskTable> removeDuplicates(List<ServiceDeskTable> allTables) {
		Set<ServiceDeskTable> distinctTables = new HashSet<ServiceDeskTable>();
		Set<String> duplicates = findDuplicateTables(allTables, distinctTables);
		// A size difference means at least one element repeated an earlier one; if only tables
		// with null names were repeated, the warning lists no names.
		if (allTables.size() != distinctTables.size()) {
			logDuplicateTables(duplicates);
		}
		return Lists.newArrayList(distinctTables);
	}

	/**
	 * Add the distinct tables of the provided List to the provided
	 * distinctTables Set and return the names of the duplicates.
	 */
	@VisibleForTesting
	Set<String> findDuplicateTables(List<ServiceDeskTable> allTables, Set<ServiceDeskTable> distinctTables) {
		Set<String> returnValue = new HashSet<String>();
		for (ServiceDeskTable table : allTables) {
			// add returns false for a table equal to one already kept, for example [a, b, a] keeps
			// {a, b} and reports "a".
			if (!distinctTables.add(table)) {
				String tableName = table.getName();
				if (tableName != null) {
					returnValue.add(tableName);
				}
			}
		}
		return returnValue;
	}

	/**
	 * Log a warning message identifying any duplicates.
	 */
	private void logDuplicateTables(Set<String> duplicates) {
		String formattedDuplicates = Joiner.on(", ").join(duplicates);
		// Synchronized so the check and the put happen together when several listings run at once.
		synchronized (repositoryDuplicateTables) {
			// A warning is logged only when the set of names differs from the last one logged for
			// this repository, so each change of the set is logged once.
			if (!isDuplicateWarningLoggedForTables(formattedDuplicates)) {
				repositoryDuplicateTables.put(repository.getAttribute(RepositoryFields.ID),
						formattedDuplicates);
				LOGGER.warn("Duplicates and tables with null names have been ignored for the tables: {}",
						formattedDuplicates);
			}
		}
	}

	private boolean isDuplicateWarningLoggedForTables(String newDuplicates) {
		String oldDuplicates = repositoryDuplicateTables.get(repository.getAttribute(RepositoryFields.ID));
		// Objects.equal treats a missing earlier entry (null) as different from any joined string.
		return Objects.equal(oldDuplicates, newDuplicates);
	}

}
