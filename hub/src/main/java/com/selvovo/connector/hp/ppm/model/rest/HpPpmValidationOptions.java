/*
 * Gson model holding the code meanings parsed from a validation's "codeMeanings" JSON array.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class HpPpmValidationOptions {
	@SerializedName("codeMeanings")
	private List<HpPpmCodeMeaning> codeMeanings;
	
	public HpPpmValidationOptions() {
	}

	/**
	 * Gives an empty list when the array was missing, so callers can iterate without a null check.
	 */
	public List<HpPpmCodeMeaning> getCodeMeanings() {
		return codeMeanings == null ? Collections.emptyList() : Collections.unmodifiableList(codeMeanings);
	}
}
