/*
 * Lists the status options by fetching all statuses from the server, keeping the relevant ones and
 * dropping those the helper marks as invalid unconfirmed choices, in server order. The helper is
 * built from the context and the fetched statuses on each call and stored in a field, so subclass
 * overrides of the relevance step can use it.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaStatus;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaStatusApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaStatusApiListResponse.BugzillaStatuses;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListStatusOptionsOperation extends ListFieldOptionsOperation {
	@Inject
	private RestClient client;

	/**
	 * Null until listOptions runs; it is replaced on every call.
	 */
	@Nullable
	private BugzillaStatusOptionsHelper helper;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		List<BugzillaStatus> statusOptions = retrieveOptionsFromServer();
		// The helper must be assigned before getRelevantStatusOptions runs, because subclasses
		// such as the on-creation operation call helper() inside that method.
		helper = new BugzillaStatusOptionsHelper(getContext(), statusOptions);
		return getRelevantStatusOptions(statusOptions)
				.filter(statusOption -> helper().isNotInvalidUnconfirmedOption(statusOption))
				.map(statusOption -> statusOption.toValueWithLabel())
				.collect(Collectors.toList());
	}

	private List<BugzillaStatus> retrieveOptionsFromServer() {
		BugzillaStatusApiListResponse results = client.doGet("/field/bug/bug_status",
				BugzillaStatusApiListResponse.class);
		// A response without a status object raises ConnectorException instead of giving an empty
		// list.
		BugzillaStatuses statuses = results.getSingleObject()
				.orElseThrow(() -> new ConnectorException("Unable to discover status field options"));
		return statuses
				.getStatusOptions();
	}

	/**
	 * By default every status except the initial one is kept; subclasses override this choice.
	 */
	Stream<BugzillaStatus> getRelevantStatusOptions(List<BugzillaStatus> statusOptions) {
		return statusOptions.stream().filter(
				Predicates.not(status -> status.isInitialStatus()));
	}

	/**
	 * Fails with a NullPointerException if called before listOptions has built the helper.
	 */
	BugzillaStatusOptionsHelper helper() {
		return Preconditions.checkNotNull(helper);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
