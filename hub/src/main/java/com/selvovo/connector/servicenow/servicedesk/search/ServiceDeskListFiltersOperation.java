/*
 * Lists the saved filters a user can pick for the artifact type currently set in the operation
 * context. One REST query fetches the filter records for that type's table and its ancestor
 * tables. Duplicate sys ids are dropped, and each filter that has both an id and a title becomes
 * an option whose search-filter-key holds the filter expression. A fixed All option is always
 * included, and getOptionsOrdering asks for the options to be sorted by label.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.model.Filter;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskTypeProcessor;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskListFiltersOperation extends ListFieldOptionsOperation {

	/**
	 * Id of the synthetic All option, which has no filter record behind it.
	 */
	protected static final String FILTERID_ALL = "filter-all";
    
    private static final String TABLE_QUERY_STRING = "table=";
    private static final String OR_STRING = "^OR";
    private static final String EQUAL_STRING = "^EQ";

    @Inject
    private RestClient client;
    
    /**
     * Prefixes a table id with table= for the query string; a null id maps to null.
     */
    private static final Function<String, String> ADD_TABLE_QUERY_STRING = new Function<String, String>() {
        
        @Override
        @Nullable
	    public String apply(@Nullable String tableId) {
			    return tableId == null ? null : TABLE_QUERY_STRING + tableId;
	    }
    };

	@Blocking
	@Override
	@NonNull
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		ValueWithLabel type = getContext().getAttributeChecked(ServiceDeskFields.TYPE);
		
		List<ValueWithLabel> filterOptions = new ArrayList<>();
		
		// The All option is added before the query runs, so it is present even when the query
		// returns no filters.
		filterOptions.add(ValueWithLabel.create(FILTERID_ALL, "All", ImmutableMap.of("search-filter-key", "")));
		List<Filter> distinctFilters = getDistinctFilters(type);
		for (Filter filter : distinctFilters) {
			addFilterToFilterOptions(filterOptions, filter);
		}

		return filterOptions;
	}

	@VisibleForTesting
	void addFilterToFilterOptions(List<ValueWithLabel> filterOptions, Filter filter) {
		// Filters lacking a sys id or a title are skipped, because both are needed as the option's
		// id and label.
		if (hasIdAndTitle(filter)) {
			filterOptions.add(ValueWithLabel.create(filter.getSysIdChecked(), filter.getTitleChecked(),
					Collections.singletonMap("search-filter-key", filter.getFilterExpression())));
		}
	}

	private boolean hasIdAndTitle(Filter filter) {
		return !Strings.isNullOrEmpty(filter.getSysId()) && !Strings.isNullOrEmpty(filter.getTitle());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	protected List<Filter> getFilters(ValueWithLabel type) {
        return new ServiceDeskQueryOperation<>(client, getQueryString(type), new Filter()).doGet();
    }
	
	
	private List<Filter> getDistinctFilters(ValueWithLabel type) {
		List<Filter> filters = getFilters(type);
		// Keeps the first filter seen for each sys id and drops later repeats, preserving the
		// query's order.
		return filters.stream().filter(distinctById()).collect(Collectors.toList());
	}
	
	private String getQueryString(ValueWithLabel type) {
		
		// The selected type's own table comes first, followed by its ancestor tables from
		// ServiceDeskTypeProcessor.
		List<String> tablesForQuery = Lists.newArrayList(type.getId());
		tablesForQuery.addAll(ServiceDeskTypeProcessor.getAncestorTables(type));
		
		Iterable<String> tableStrings = FluentIterable.from(tablesForQuery).transform(ADD_TABLE_QUERY_STRING);
		
		String tablePart = Joiner.on(OR_STRING).join(tableStrings);
		// For a type id t1 with ancestor table t0, the result is
		// table=t1^ORtable=t0^ORDERBYtitle^EQ.
		String titleQueryPart = "^ORDERBYtitle" + EQUAL_STRING;
		String queryString = tablePart + titleQueryPart;
		return queryString;
	
	}
	
	/**
	 * A new seen set is created on each call, so duplicates are removed only within one list; the
	 * predicate relies on the stream being sequential.
	 */
	private Predicate<Filter> distinctById() {
	    Set<String> seen = new HashSet<>();
	    return filter -> seen.add(filter.getSysId());
	}
	

}
