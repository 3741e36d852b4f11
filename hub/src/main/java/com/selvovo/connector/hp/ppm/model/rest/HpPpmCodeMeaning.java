/*
 * Read from JSON through Gson, it turns its meaning text into a value-with-label built from that
 * single string.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class HpPpmCodeMeaning implements ValueWithLabels.ToValueWithLabel {

	@SerializedName("meaning")
	private String meaning;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(meaning);
	}

}
