/*
 * Loads the work info entries of one artifact from the CFG:Attachments form and keeps only those
 * carrying attachment metadata. Entries are fetched page by page through the client's paged GET
 * with the Remedy pagination strategy and collected by a work info page visitor. They are then
 * wrapped one by one and filtered.
 */
package com.selvovo.connector.bmc.remedy.rest.attachment;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestAttachment;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestStandardAttachment;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyRestWorkInfoPageVisitor;

import java.util.List;
import java.util.stream.Collectors;

public class RemedyRestSmartITAttachmentFetcher {
	private final RestClient client;
	private final ArtifactWorkingCopy workingCopy;

	/**
	 * Sent as the limit parameter, so each requested page holds at most 100 entries.
	 */
	private static final int WORKINFO_PAGE_SIZE = 100;

	public RemedyRestSmartITAttachmentFetcher(RestClient client, ArtifactWorkingCopy workingCopy) {
		this.client = client;
		this.workingCopy = workingCopy;
	}

	/**
	 * Fetches attachments for this artifact as an unpaginated list
	 * 
	 * @return all attachment entries for this artifact
	 */
	public List<RemedyRestAttachment> fetchAttachments() {
		RemedyRestWorkInfoPageVisitor visitor = new RemedyRestWorkInfoPageVisitor();
		client.doGetPaged(buildRetrieveWorkInfoUrl(), RemedyRestPaginatedResponse.class,
				new RemedyRestPaginationStrategy(), visitor);

		// Wrapping happens before filtering because hasAttachmentMetadata is a method of the
		// wrapper. A subclass that overrides createAttachmentWrapper therefore also decides which
		// entries survive.
		return visitor.getWorkInfoEntries().stream()//
				.map(this::createAttachmentWrapper) //
				.filter(RemedyRestAttachment::hasAttachmentMetadata) //
				.collect(Collectors.toList());
	}

	private String buildRetrieveWorkInfoUrl() {
		// The query matches the field name prepared by replacePathSegments, placed through the
		// unencoded placeholder, against the artifact's FORMATTED_ID wrapped in %22-encoded double
		// quotes.
		return UriUtil.replaceUriVariables("/{form}?q='{type:unencoded}'=%22{id}%22&limit={size}", //
				"CFG:Attachments", //
				UriUtil.replacePathSegments("{type}", "Request ID01"), //
				workingCopy.getAttribute(StandardFields.FORMATTED_ID), //
				WORKINFO_PAGE_SIZE //
		);
	}

	/**
	 * Override to wrap the entry in different wrappers
	 */
	protected RemedyRestAttachment createAttachmentWrapper(RemedyRestEntry input) {
		return new RemedyRestStandardAttachment(input);
	}
}
