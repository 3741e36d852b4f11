/*
 * Models one page of a paged REST list: meta parses into JamaRestSearchInfo, whose pageInfo holds
 * startIndex, resultCount and totalResults, and data holds the page's elements. The page counters
 * are reached through getSearchResult and the elements through getPagedResults. Each nested
 * subclass fixes the element type, which Gson needs because it resolves T from a concrete class's
 * generic superclass and cannot do so for the abstract type alone.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.model.JamaBasicObject;
import com.selvovo.connector.jama.model.JamaFilter;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.JamaItemType;
import com.selvovo.connector.jama.model.JamaRelationship;
import com.selvovo.connector.jama.model.JamaReleaseObject;
import com.selvovo.connector.jama.model.JamaUser;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class JamaPaginatedResponse<T> {

	@SerializedName("meta")
	private JamaRestSearchInfo result;
	@SerializedName("data")
	private List<T> data;

	@Nullable
	public JamaRestSearchInfo getSearchResult() {
		return result;
	}

	@NonNull
	public List<T> getPagedResults() {
		// An absent data array gives an empty list; otherwise an immutable copy is returned, which
		// throws NullPointerException if the array held a null entry.
		if (data == null) {
			return ImmutableList.of();
		}
		return ImmutableList.copyOf(data);
	}

	/**
	 * Attachment pages use JamaAttachmentV1 so that names and descriptions come from each entry's
	 * nested fields object.
	 */
	public static class JamaRestGetAttachmentsResponse extends JamaPaginatedResponse<JamaAttachmentV1> {

	}

	public static class JamaRestGetUsersResponse extends JamaPaginatedResponse<JamaUser> {

	}

	public static class JamaRestGetCommentsResponse extends JamaPaginatedResponse<JamaRestCommentResponse> {

	}

	public static class JamaRestSearchResponse extends JamaPaginatedResponse<JamaItem> {

	}

	public static class JamaRestActivitySearchResponse extends JamaPaginatedResponse<JamaActivity> {

	}

	public static class JamaRestListObjectsResponse extends JamaPaginatedResponse<JamaBasicObject> {
	}

	public static class JamaRestListReleasesResponse extends JamaPaginatedResponse<JamaReleaseObject> {
	}

	public static class JamaRestListFilterResponse extends JamaPaginatedResponse<JamaFilter> {
	}

	public static class JamaRestListTypesResponse extends JamaPaginatedResponse<JamaItemType> {
	}

	public static class JamaRestListProjectsResponse extends JamaPaginatedResponse<JamaRestProject> {
	}

	public static class JamaRestGetRelationshipTypesResponse extends JamaPaginatedResponse<JamaRelationshipType> {
	}

	public static class JamaRestGetRelationshipsResponse extends JamaPaginatedResponse<JamaRelationship> {
	}

	public static class JamaRestListTransitionsResponse extends JamaPaginatedResponse<JamaRestTransition> {
	}

	public static class JamaRestTagSearchResponse extends JamaPaginatedResponse<JamaRestTag> {
	}
}
