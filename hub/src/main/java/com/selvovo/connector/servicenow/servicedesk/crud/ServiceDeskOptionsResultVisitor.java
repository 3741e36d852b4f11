/*
 * Collects option values from paged record responses: each page passed to acceptResponse is
 * scanned, records whose sys_id is null or empty are skipped and noted, and the rest become
 * ValueWithLabel entries through the supplied converter. getResults hands back the accumulated
 * list and logs a warning if any record was skipped. State grows across every page, so reusing an
 * instance mixes in earlier results.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.model.Record;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskOptionsResultVisitor<R extends Record, T extends ResultList<R>> extends PageVisitor<T> {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskOptionsResultVisitor.class);

	/**
	 * Shared by all pages; getResults returns this same list, not a copy.
	 */
	private final List<ValueWithLabel> options = new ArrayList<>();

	/**
	 * Never reset once set, so every later getResults call repeats the warning.
	 */
	private boolean foundMissingSysId;

	private final Function<R, ValueWithLabel> converter;

	/**
	 * Constructor
	 * 
	 * @param converter the converter used to create option values
	 */
	public ServiceDeskOptionsResultVisitor(Function<R, ValueWithLabel> converter) {
		this.converter = Preconditions.checkNotNull(converter, "Must provide a converter");
	}

	@Override
	public void acceptResponse(T response) {
		for (R record : response.getRecords()) {
			// ignoring field options with null sys_id as we do not know how to uniquely identify such options
			if (Strings.isNullOrEmpty(record.getSysId())) {
				foundMissingSysId = true;
				continue;
			}
			// Options keep the record order within each page and the order in which pages arrive.
			options.add(converter.apply(record));
		}
	}

	public List<ValueWithLabel> getResults() {
		if (foundMissingSysId) {
			LOGGER.warn(
					"Some field options excluded because of missing sys_id. This could be caused by incorrect permission settings.");
		}
		return options;
	}
}
