/*
 * Asks the server for a tracker field's status permissions. The field counts as lacking permission
 * when any returned status entry has no permissions, or when the request is denied.
 */
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerFieldStatusPermission;

public class CodeBeamerV3FieldPermissionFetcher {

	private final RestClient restClient;

	public CodeBeamerV3FieldPermissionFetcher(RestClient restClient) {
		this.restClient = restClient;

	}

	/**
	 * Makes one GET per call with no caching. A PermissionDeniedException counts as lacking
	 * permission, while any other failure propagates to the caller.
	 */
	public Boolean lackPermission(CodeBeamerV3TrackerField field) {

		try {
			CodeBeamerV3TrackerFieldStatusPermission[] response = restClient.createGet(
					"/trackers/{#$tracker}/fields/{fieldId}/permissions",
					getId(field)).execute(CodeBeamerV3TrackerFieldStatusPermission[].class).getPayload();
			return hasEmptyPermission(response);
		} catch (PermissionDeniedException e) {
			return true;
		}
	}

	private String getId(CodeBeamerV3TrackerField field) {
		// When the table id is non-empty it replaces the field id in the request path; otherwise
		// the field's own id is used.
		return Strings.isNullOrEmpty(field.getTableId()) ? field.getId() : Preconditions.checkNotNull(field.getTableId());
	}

	private Boolean hasEmptyPermission(CodeBeamerV3TrackerFieldStatusPermission[] status) {
		// An empty response array yields false, so the field counts as permitted.
		return ImmutableList.copyOf(status).stream()
				.anyMatch(permissionStatus -> permissionStatus.getPermissionsSize() == 0);
	}
}
