/*
 * Base status reply with message, result code and per-property results; the nested list type lets
 * Gson read JSON arrays of such statuses, and several reply classes extend one or the other.
 */
package com.selvovo.connector.blueprint.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BlueprintStatusResponse {

	@SerializedName("Message")
	private String message;
	@SerializedName("ResultCode")
	private String resultCode;
	/**
	 * Reads either key PropertyAddResult or PropertyUpdateResult into the same list, so add and
	 * update replies share one getter; Gson writes only PropertyAddResult when serializing.
	 */
	@SerializedName(value = "PropertyAddResult", alternate = "PropertyUpdateResult")
	private List<BlueprintPropertyAddResult> propertyResults;

	public static class BlueprintStatusListResponse extends ArrayList<BlueprintStatusResponse> {
		private static final long serialVersionUID = 6467946365400112332L;

		public BlueprintStatusListResponse() {
			super();
		}

		/**
		 * Fills the new list with the given statuses in their order.
		 */
		public BlueprintStatusListResponse(List<BlueprintStatusResponse> content) {
			super(content);
		}

	}

	@Nullable
	public String getMessage() {
		return message;
	}

	@Nullable
	public String getResultCode() {
		return resultCode;
	}

	@NonNull
	public List<BlueprintPropertyAddResult> getPropertyResults() {
		return propertyResults == null ? ImmutableList.<BlueprintPropertyAddResult> of() : ImmutableList
				.copyOf(propertyResults);
	}
}
