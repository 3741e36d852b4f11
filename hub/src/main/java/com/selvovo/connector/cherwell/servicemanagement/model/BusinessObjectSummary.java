package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.base.Preconditions.checkNotNull;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * internal representation of a summary of a {@link com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject BusinessObject}.
 */
@SuppressWarnings("unused")
public class BusinessObjectSummary {
	@Nullable
	private String busObId;
	// BusName: System facing identifier for the BO (e.g. "Request" for "Requests")
	@Nullable
	private String name;
	// DisplayName: User-friendly name for the BO (e.g. "Request" or "Requests" in Tabs)
	@Nullable
	private String displayName;
	// GroupSummaries: A number of business objects, organized into groups (tabs)
	@Nullable
	private List<BusinessObjectSummary> groupSummaries;

	public String getName() {
		return checkNotNull(this.name);
	}

	public List<BusinessObjectSummary> getGroupSummaries() {
		// A BO without groups reports an empty list; groups nest as further summaries.
		return groupSummaries != null ? groupSummaries : ImmutableList.<BusinessObjectSummary> of();
	}

	public ValueWithLabel toValueWithLabel() {
		// The display name falls back to the BusName; a missing busObId or name throws.
		return ValueWithLabel.create(checkNotNull(this.busObId),
				firstNonNull(this.displayName, this.getName()));
	}

}
