/*
 * Gson model of one page of a TestRail attachment list; pagination links come from the base class,
 * and a missing attachments array reads as empty.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestRailListAttachmentsResponse extends TestRailPaginatedResponse {

	@SerializedName("attachments")
	private TestRailAttachment[] attachments;

	public List<TestRailAttachment> getAttachments() {
		return attachments == null ? Collections.<TestRailAttachment> emptyList() : Arrays.asList(attachments);
	}
}
