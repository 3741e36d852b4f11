/*
 * Write-only request body with no getters, so its index and wrapped item id reach the server only
 * through serialization under the keys index and itemReference.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.gson.annotations.SerializedName;

public class CodeBeamerV3AddTrackerChildRequest {
	@SerializedName("index")
	private final long index;
	@SerializedName("itemReference")
	private final CodeBeamerV3AddChildRequest itemReference;

	public CodeBeamerV3AddTrackerChildRequest(long index, CodeBeamerV3AddChildRequest itemReference) {
		super();
		this.index = index;
		this.itemReference = itemReference;
	}

}
