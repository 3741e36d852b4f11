package com.selvovo.connector.hp.nga.url;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.spi.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Constructs the actual URL Strings that will be used to query the entity collection with the selected field IDs.
 * Additional logic is provided to determine whether the select field IDs should be embedded in a single or multiple
 * URLs.
 * 
 */
class HpNgaUrlFieldSelector {

	private String baseUrl;
	/**
	 * The comma is encoded once, so its encoded length counts toward every URL size check.
	 */
	private final static String ENCODED_COMMA = UriUtil.replaceFormParameters("{comma}", new Object[] { "," });
	private static final String FIELD_ID_PARAM = "fields=";
	/**
	 * Defaults to no limit in practice, which is the toUrl case.
	 */
	private int maxUrlLengthInBytes = Integer.MAX_VALUE;
	/**
	 * State is kept across calls, so each instance serves only one createUrlsWithSelectFields
	 * call.
	 */
	private int curSelectFieldIdIndex = 0;

	/**
	 * Constructor that doesn't specify number of bytes threshold. The URL length though can't exceed the max integer
	 * value.
	 */
	@SuppressWarnings("null")
	public HpNgaUrlFieldSelector(final String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Constructor that provides the base URL and a byte threshold to which the URL length cannot exceed because of the
	 * supplied or appended select field IDs.
	 * 
	 * @param baseUrl
	 * @param maxUrlLengthInBytes
	 */
	@SuppressWarnings("null")
	public HpNgaUrlFieldSelector(final String baseUrl, final int maxUrlLengthInBytes) {
		this.baseUrl = baseUrl;
		this.maxUrlLengthInBytes = maxUrlLengthInBytes;
	}

	/**
	 * Appends select field IDs, segmented as 'fields' URL query parameters, so that no URL exceeds the
	 * maxUrlLengthInBytes that is specified by the <b>HpNgaQueryUrlBuilder</b>. Will try to have all of the select
	 * field IDs in one URL. Will produce multiple URLs to not exceed the specified byte thresholds.
	 * 
	 * @param selectFieldIds
	 *            the IDs of the fields that should be included on each resulting entity
	 * @return the URLs with the select fields IDs.
	 */
	public List<String> createUrlsWithSelectFields(final Set<String> selectFieldIds) {
		// A base URL already longer than the limit fails at once, before any split is tried.
		Preconditions.checkState(maxUrlLengthInBytes >= baseUrl.getBytes(Charsets.UTF_8).length,
				"The base URL '%s' exceeds the URL length threshold of %s bytes", baseUrl, maxUrlLengthInBytes);

		if (selectFieldIds.isEmpty()) {
			return ImmutableList.of(baseUrl);
		}

		// This changes baseUrl itself, so the size checks below include "?"/"&" and "fields=".
		appendFieldIdParam();

		final List<String> selectFieldIdsList = new ArrayList<>(selectFieldIds);
		final List<String> nextUrlSelectFieldIds = new ArrayList<>();
		final List<String> urls = new ArrayList<>();
		while (curSelectFieldIdIndex < selectFieldIdsList.size()) {
			nextUrlSelectFieldIds.addAll(includeAsManySelectFieldsIdsInNextUrlAsPossible(selectFieldIdsList));
			// Every URL repeats the full base, query and order_by, and carries only its own share
			// of the fields.
			urls.add(baseUrl + Joiner.on(ENCODED_COMMA).join(nextUrlSelectFieldIds));

			// Start the next URL with no field IDs.
			nextUrlSelectFieldIds.clear();
		}

		return urls;
	}

	/**
	 * Appends the 'fields' URL query parameter to the base URL, adding the '?' or '&' delimiter where needed.
	 * 
	 */
	private void appendFieldIdParam() {
		appendQueryOperatorIfMissing();
		appendAmpersandIfNecessary();
		baseUrl = baseUrl + FIELD_ID_PARAM;
	}

	/**
	 * Adds the '?' char to the end of the URL if the URL doesn't contain one.
	 */
	private void appendQueryOperatorIfMissing() {
		baseUrl = baseUrl + (!baseUrl.contains("?") ? "?" : "");
	}

	/**
	 * Adds the '&' char to the URL if it isn't being declared right after '?'.
	 */
	private void appendAmpersandIfNecessary() {
		baseUrl = baseUrl + (!baseUrl.endsWith("?") ? "&" : "");
	}

	/**
	 * Adds select field IDs to the next URL that will be published. The IDs are read in from a list of the select field
	 * IDS and are added if it doesn't cause the URL string to exceed the byte threshold specified by the
	 * HpNgaQueryUrlBuilder's 'maxUrlLengthInBytes' field. The current index is recorded and IDs are read in and added
	 * until it is not possible to add the next one without going over the byte threshold. This index is used to index
	 * back to the correct select field ID in the list provided. IDs are separated by a comma.
	 * 
	 * This method returns a mutable List<String> of the encoded select field IDs that can be included in the next URL.
	 */
	private List<String> includeAsManySelectFieldsIdsInNextUrlAsPossible(final List<String> selectFieldIdsList) {
		final List<String> nextUrlSelectFieldIds = new ArrayList<>();
		// Counts UTF-16 characters, not bytes, although the check above uses UTF-8 bytes; with
		// non-ASCII text the two counts differ.
		int nextUrlBytes = baseUrl.length();

		String candidateSelectFieldId = null;
		while (curSelectFieldIdIndex < selectFieldIdsList.size()) {
			candidateSelectFieldId = selectFieldIdsList.get(curSelectFieldIdIndex);

			if (!nextUrlSelectFieldIds.isEmpty()) {
				nextUrlBytes += ENCODED_COMMA.length();
			}

			final String encodedCandidateSelectFieldId = UriUtil.replaceFormParameters("{fieldId}",
					new Object[] { candidateSelectFieldId });
			nextUrlBytes += encodedCandidateSelectFieldId.length();

			// Stops at the first field that does not fit and keeps input order; it does not look
			// ahead for smaller fields.
			if (selectFieldIdTooLarge(nextUrlBytes)) {
				break;
			}

			nextUrlSelectFieldIds.add(encodedCandidateSelectFieldId);
			curSelectFieldIdIndex++;
		}

		// Guards against an endless loop: if even one field cannot fit after the base, the outer
		// loop would never advance.
		Preconditions.checkState(!nextUrlSelectFieldIds.isEmpty(),
				"Unable to add at least one select field ID parameter ('%s') to '%s' because the combined URL length exceeds the threshold of %s bytes",
				candidateSelectFieldId, baseUrl, maxUrlLengthInBytes);

		return nextUrlSelectFieldIds;
	}

	/**
	 * Checks to see if the URL String is exceeding the byte threshold.
	 * 
	 * @param nextUrlBytes
	 */
	private boolean selectFieldIdTooLarge(final int nextUrlBytes) {
		return nextUrlBytes > maxUrlLengthInBytes;
	}

}
