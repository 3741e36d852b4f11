package com.selvovo.connector.bmc.remedy.rest.model;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class RemedyRestField {

	/**
	 * Values compared against getLengthUnit to tell whether getMaxLength counts bytes or
	 * characters.
	 */
	public static final String LENGTH_UNITS_BYTE = "AR_LENGTH_UNIT_BYTE";
	public static final String LENGTH_UNITS_CHAR = "AR_LENGTH_UNIT_CHAR";

	public enum RemedyRestFieldDataType {
		DATE,
		DATE_TIME,
		STRING,
		INTEGER,
		ENUM,
		DOUBLE,
		UNSUPPORTED
	}

	/**
	 * @return a value indicating whether this field is required.
	 */
	abstract public boolean isRequired();

	/**
	 * @return the minimum allowed value for this field, or null if this field does not allow a minimum.
	 */
	abstract public @Nullable Double getMinimum();

	/**
	 * @return the maximum allowed value for this field, or null if this field does not allow a maximum.
	 */
	abstract public @Nullable Double getMaximum();

	/**
	 * @return the maximum allowed length for this field, or null if this field does not have a maximum length
	 */
	abstract public @Nullable Integer getMaxLength();

	/**
	 * @return the precision for this field, or null if this field does not have a precision.
	 */
	abstract public @Nullable Integer getPrecision();

	/**
	 * @return the valid options for this field.
	 */
	abstract public List<String> getOptions();

	/**
	 * @return the ID of this field.
	 */
	abstract public String getFieldId();

	/**
	 * @return the name of this field. This will be the same as {@link #getFieldDatabaseName()} if it is in the filed's
	 *         base form.
	 */
	abstract public String getFieldDisplayName();

	/**
	 * @return the database name of this field. This will be the same as {@link #getFieldDisplayName()} if it is in the
	 *         filed's base form.
	 */
	abstract public String getFieldDatabaseName();

	/**
	 * @return the type of data that this field represents.
	 */
	abstract public RemedyRestFieldDataType getDataType();

	/**
	 * @return a value indicating whether this field is read only.
	 */
	abstract public boolean isReadOnly();

	/**
	 * @return a value indicating whether this field is display only.
	 */
	abstract public boolean isDisplayOnly();

	/**
	 * Sets the display name of this field.
	 * 
	 * @param fieldName
	 *            The name to use
	 */
	abstract public void setFieldName(String fieldName);

	abstract public void setIsRequired(boolean required);

	abstract public @Nullable String getSoapFieldName();

	abstract public @Nullable String getLengthUnit();

	/**
	 * Set separately from the parsed field data and null until setBaseFormDatabaseName is called.
	 */
	@Nullable
	private String baseFormDatabaseName;

	/**
	 * Sets the base form database name for this field.
	 * 
	 * @param baseFormDatabaseName
	 *            The base form database name to use.
	 */
	public void setBaseFormDatabaseName(String baseFormDatabaseName) {
		this.baseFormDatabaseName = baseFormDatabaseName;
	}

	/**
	 * @return the base form database name for this field
	 */
	public @Nullable String getBaseFormDatabaseName() {
		return baseFormDatabaseName;
	}

}
