/*
 * Carries a field's limits as Gson fills them from JSON: length unit and maximum, numeric range,
 * precision, and selection values. Some keys also accept alternate spellings. The getters return
 * raw values, which are null when the key was absent. Selection values are the exception and fall
 * back to an empty immutable list.
 */
package com.selvovo.connector.bmc.remedy.rest.model.post1808;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestFieldLimits {
	@SerializedName("length_unit")
	@Nullable
	private String lengthUnit;
	@SerializedName(value = "max_length")
	@Nullable
	private Integer maxLength;
	/**
	 * When parsing, Gson fills this from whichever of the listed keys appears in the JSON.
	 */
	@SerializedName(value = "low_range", alternate = { "lowRange", "min_value" })
	@Nullable
	private Double lowRange;
	@SerializedName(value = "high_range", alternate = { "highRange", "max_value" })
	@Nullable
	private Double highRange;
	/**
	 * This has no explicit key, so Gson's field naming policy decides which JSON key fills it.
	 */
	@Nullable
	private Integer precision;
	@SerializedName(value = "selection_values")
	@Nullable
	private List<RemedyRestSelectionValue> selectionValues;

	protected @Nullable String getLengthUnit() {
		return lengthUnit;
	}

	protected @Nullable Integer getMaxLength() {
		return maxLength;
	}

	protected @Nullable Double getLowRange() {
		return lowRange;
	}

	protected @Nullable Double getHighRange() {
		return highRange;
	}

	protected @Nullable Integer getPrecision() {
		return precision;
	}

	protected List<RemedyRestSelectionValue> getSelectionValues() {
		return MoreObjects.firstNonNull(selectionValues, ImmutableList.of());
	}
}
