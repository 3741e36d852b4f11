package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.Preconditions.checkNotNull;
import com.google.common.base.Strings;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represent the definition of a field on a business object, not the instance of the field containing actual values.
 */
@SuppressWarnings("unused")
public class BusinessObjectFieldDefinition {
	@Nullable
	private String category;
	private boolean autoFill;
	private boolean calculated;
	private int decimalDigits;
	@Nullable
	private String description;
	@Nullable
	private String details;
	private boolean enabled;
	private boolean hasDate;
	private boolean hasTime;
	// Internal identifier for the field.
	@Nullable
	private String fieldId;
	// Friendly label for the field.
	@Nullable
	private String displayName;
	// Name of the field (without spaces) (e.g. QuantityNeeded)
	@Nullable
	private String name;
	private boolean isFullTextSearchable;
	private boolean readOnly;
	private boolean required;
	private boolean validated;
	@Nullable
	private String type;
	@Nullable
	private String maximumSize;
	private int wholeDigits;

	public boolean isAutoFilled() {
		return autoFill;
	}

	public boolean isCalculated() {
		return calculated;
	}

	/**
	 * Optional text attributes fall back to "" when absent.
	 */
	public String getCategory() {
		return Strings.nullToEmpty(category);
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public String getDescription() {
		return Strings.nullToEmpty(this.description);
	}

	public String getDetails() {
		return Strings.nullToEmpty(this.details);
	}

	/**
	 * These checked getters throw NullPointerException when the server omitted the value, rather
	 * than passing null on.
	 */
	public String getDisplayName() {
		return checkNotNull(this.displayName);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getFieldId() {
		return checkNotNull(this.fieldId);
	}

	public boolean hasDate() {
		return hasDate;
	}

	public boolean hasTime() {
		return hasTime;
	}

	public boolean isFullTextSearchable() {
		return isFullTextSearchable;
	}

	/**
	 * Returns null when the size is missing, empty or not a whole number, e.g. "" gives null and
	 * "255" gives 255.
	 */
	@Nullable
	public Integer getMaximumSizeAsInteger() {
		Integer size = null;
		try {
			// Integer.valueOf(null) also throws NumberFormatException, so an absent size lands in
			// the same catch.
			size = Integer.valueOf(maximumSize);
		} catch (NumberFormatException ignored) {
			// The size value can be an empty string (meaning there's no max size). In either
			// that case or if we can't parse it, return the null value.
		}
		return size;
	}

	public String getName() {
		return checkNotNull(this.name);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	public String getType() {
		return checkNotNull(this.type);
	}

	public boolean isValidated() {
		return validated;
	}

	public int getWholeDigits() {
		return wholeDigits;
	}

}
