/*
 * Fetches the acceptance criteria of the current item over REST and writes them as one text block
 * on the working copy. Each criterion becomes a description line, a status line mapped from its
 * code, an optional notes line and a blank separator line.
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFields;

import java.util.Map;

/**
 * Fetches the acceptance criteria of an item from JiraAlign and writes them as text to the Acceptance Criteria field
 * of an {@link ArtifactWorkingCopy}.
 */
public class JiraAlignAcceptanceCriteriaConverter {

	/**
	 * Status codes of a criterion mapped to readable text; for example "3" prints as Status:
	 * Passed, and a code not in the map prints as Invalid Status.
	 */
	private static final Map<String, String> STATUS;
	static {
		STATUS = ImmutableMap.of(
				"1", "Not Started",
				"2", "Failed",
				"3", "Passed");
	}

	private final RestClient client;

	public JiraAlignAcceptanceCriteriaConverter(RestClient client) {
		this.client = client;
	}

	public void convert(ArtifactWorkingCopy workingCopy) {
		JiraAlignItem[] acceptanceCriteria = fetchAcceptanceCriteria();
		StringBuilder builder = new StringBuilder();
		for (JiraAlignItem ac : acceptanceCriteria) {
			builder.append(ac.getAttributeAsString("description"));
			builder.append("\n");
			builder.append("Status: ");
			builder.append(STATUS.getOrDefault(ac.getAttributeAsString("status"), "Invalid Status"));
			builder.append("\n");
			String notes = ac.getAttributeAsString("notes");
			// Null or empty notes are left out, so no bare Notes: line appears.
			if (!Strings.isNullOrEmpty(notes)) {
				builder.append("Notes: ");
				builder.append(notes);
				builder.append("\n");
			}
			builder.append("\n");
		}
		// An empty array writes an empty string rather than leaving the field untouched.
		workingCopy.setAttribute(JiraAlignFields.ACCEPTANCE_CRITERIA, builder.toString());
	}

	private JiraAlignItem[] fetchAcceptanceCriteria() {
		return client.createGet("{#endpoint}/{#id}/acceptanceCriteria").execute(JiraAlignItem[].class).getPayload();
	}
}
