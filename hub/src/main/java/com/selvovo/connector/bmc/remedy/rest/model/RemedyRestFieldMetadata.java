/*
 * Wraps the metadata of one form field, read from a nested values object. Each getter throws
 * NullPointerException when the values object or the requested value is missing. Equality and
 * hashing use only the field id.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestFieldMetadata {

	private static final int IS_SYSTEM_FIELD = 3;
	private static final int IS_DISPLAY_ONLY = 4;

	@Nullable
	private RemedyRestMetadataValues values;

	public String getFieldId() {
		return checkNotNull(getValues().fieldId);
	}

	public String getFieldName() {
		return checkNotNull(getValues().fieldName);
	}

	public Integer getDatatype() {
		return checkNotNull(getValues().datatype);
	}

	/**
	 * An fOption of 3 or 4 makes the field read-only, 4 alone also makes it display-only, and a
	 * null fOption gives false for both.
	 */
	public boolean isReadOnly() {
		return getValues().fOption != null
				&& (IS_SYSTEM_FIELD == checkNotNull(getValues().fOption)
				|| IS_DISPLAY_ONLY == checkNotNull(getValues().fOption));
	}

	public boolean isDisplayOnly() {
		return getValues().fOption != null && IS_DISPLAY_ONLY == checkNotNull(getValues().fOption);
	}

	public Integer getLengthUnits() {
		return checkNotNull(getValues().lengthUnits);
	}

	public boolean isOverlayField() {
		// True only when overlayGroup equals 1; a missing overlayGroup throws instead of returning
		// false.
		return checkNotNull(getValues().overlayGroup).equals(1);
	}

	private RemedyRestMetadataValues getValues() {
		return Preconditions.checkNotNull(values);
	}

	static class RemedyRestMetadataValues {
		@Nullable
		String fieldId;
		@Nullable
		String fieldName;
		@Nullable
		Integer datatype;
		@Nullable
		Integer fOption;
		@Nullable
		Integer lengthUnits;
		@Nullable
		Integer overlayGroup;
	}

	@Override
	public int hashCode() {
		// Both hashCode and equals go through getFieldId, so they throw NullPointerException on an
		// instance that has no field id.
		return Objects.hash(getFieldId());
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RemedyRestFieldMetadata other = (RemedyRestFieldMetadata) obj;

		return Objects.equals(this.getFieldId(), other.getFieldId());
	}
}
