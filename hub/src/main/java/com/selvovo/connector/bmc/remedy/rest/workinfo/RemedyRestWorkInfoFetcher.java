/*
 * Builds one query URL from the working copy's type and id, pages through it with the REST client
 * and the Remedy pagination strategy, and collects the raw entries in a page visitor. Subclasses
 * decide which field the results are sorted by and how each entry is wrapped. The wrapping and
 * filtering in fetchWorkInfos run only after every page has been fetched.
 */
package com.selvovo.connector.bmc.remedy.rest.workinfo;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestWorkInfo;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Fetches all work infos for the working copy across pages, sorted by ascending id, and drops
 * wrappers that have no worklog id.
 */
public abstract class RemedyRestWorkInfoFetcher {
	private final RestClient client;
	private final ArtifactWorkingCopy workingCopy;

	/**
	 * Sent as the limit parameter, so each request returns at most 100 entries and any further
	 * entries come through later pages.
	 */
	private static final int WORKINFO_PAGE_SIZE = 100;

	public RemedyRestWorkInfoFetcher(RestClient client, ArtifactWorkingCopy workingCopy) {
		this.client = client;
		this.workingCopy = workingCopy;
	}

	/**
	 * Gives subclasses the same client that is used for fetching.
	 */
	protected RestClient client() {
		return client;
	}

	public List<RemedyRestWorkInfo> fetchWorkInfos() {
		final RemedyRestWorkInfoPageVisitor visitor = new RemedyRestWorkInfoPageVisitor();
		client.doGetPaged(buildRetrieveWorkInfoUrl(), RemedyRestPaginatedResponse.class,
				new RemedyRestPaginationStrategy(), visitor);
		// The worklog-id check runs on the wrapper, not on the raw entry, and the list keeps the
		// server's sort order.
		return visitor.getWorkInfoEntries().stream().map(this::createWorkInfoWrapper)
				.filter(RemedyRestWorkInfo::hasWorklogId).collect(Collectors.toList());
	}

	private String buildRetrieveWorkInfoUrl() {
		final ValueWithLabel type = workingCopy.getAttributeChecked(ArtifactFields.TYPE);
		// Only entries with no Communication Source or with Email are kept; the type field name is
		// encoded by replacePathSegments and then inserted unencoded.
		return UriUtil.replaceUriVariables(
				"/{form}?q='{type:unencoded}'=%22{id}%22"
						+ "AND(('Communication%20Source'=null)OR('Communication%20Source'=%22Email%22))"
						+ "&limit={size}&sort={idField}.asc",
				RemedyFormNames.getWorkInfoFormNameForType(type),
				UriUtil.replacePathSegments("{type}", RemedyTypeId.getWorkInfoIdFieldNameForType(type)),
				workingCopy.getAttributeChecked(RemedyArtifactFields.ID_TEMPLATE), WORKINFO_PAGE_SIZE,
				getFieldNameForAttachmentId());
	}

	/**
	 * Fills the sort parameter of the query, so this field sets the ascending order of the
	 * results.
	 */
	protected abstract String getFieldNameForAttachmentId();

	/**
	 * Called once for each fetched entry, and the result must answer hasWorklogId.
	 */
	protected abstract RemedyRestWorkInfo createWorkInfoWrapper(RemedyRestEntry entry);
}
