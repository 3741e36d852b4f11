/*
 * Gson model of a users response whose JSON "data" array becomes the user list.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class HpPpmUsersResponse {
	@SerializedName("data")
	private List<HpPpmUserData> userData;

	/**
	 * Returns an empty list when the key was absent, otherwise a read-only view over the parsed
	 * list.
	 */
	public List<HpPpmUserData> getUserData() {
		return userData == null ? Collections.emptyList() : Collections.unmodifiableList(userData);
	}
}
