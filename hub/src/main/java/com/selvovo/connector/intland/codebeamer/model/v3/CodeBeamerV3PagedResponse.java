/*
 * Adds the json pageSize key to paged responses and reports it through getSize, which returns null
 * when the key was absent.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPagedResponse;

import org.eclipse.jdt.annotation.Nullable;

public abstract class CodeBeamerV3PagedResponse extends CodeBeamerPagedResponse {
	@SerializedName("pageSize")
	private @Nullable Integer pageSize;

	@Override
	public @Nullable Integer getSize() {
		return pageSize;
	}
}
