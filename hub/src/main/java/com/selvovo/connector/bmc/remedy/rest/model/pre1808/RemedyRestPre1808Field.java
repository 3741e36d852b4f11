/*
 * Wraps one field from the pre-1808 REST field list as a RemedyRestField by combining two sources.
 * The constructor copies the id, datatype and read-only and display-only flags from the metadata,
 * and keeps the JSON model for range, length, options and type lookups. The name and the required
 * flag can be overridden later through setters, and isRequired falls back to the model when no
 * override was made. The id, name and datatype getters go through checkNotNull, so they throw
 * NullPointerException when that value is null.
 */
package com.selvovo.connector.bmc.remedy.rest.model.pre1808;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestFieldMetadata;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestPre1808Field extends RemedyRestField {

	private final RemedyRestPre1808FieldModel restFieldModel;

	private final @Nullable String fieldId;
	private @Nullable String fieldName;
	private final @Nullable Integer dataType;
	private final @Nullable String soapFieldName;
	private final boolean readOnly;
	private final boolean displayOnly;

	private @Nullable Integer lengthUnits;

	private @Nullable Boolean required;

	public RemedyRestPre1808Field(RemedyRestPre1808FieldModel restFieldModel, RemedyRestFieldMetadata metadata,
			String restFieldName, @Nullable String soapFieldName) {
		this.restFieldModel = restFieldModel;
		this.fieldId = metadata.getFieldId();
		this.dataType = metadata.getDatatype();
		this.readOnly = metadata.isReadOnly();
		this.displayOnly = metadata.isDisplayOnly();

		this.fieldName = restFieldName;
		this.soapFieldName = soapFieldName;
	}

	public void setLengthUnits(Integer lengthUnits) {
		this.lengthUnits = lengthUnits;
	}

	@Override
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public void setIsRequired(boolean required) {
		this.required = required;
	}

	@Override
	public boolean isRequired() {
		// A value set through setIsRequired wins. Otherwise the model's primitive flag is used,
		// and it can never be null.
		return MoreObjects.firstNonNull(required, restFieldModel.required);
	}

	@Override
	@Nullable
	public Double getMinimum() {
		return restFieldModel.minimum;
	}

	@Override
	@Nullable
	public Double getMaximum() {
		return restFieldModel.maximum;
	}

	@Override
	@Nullable
	public Integer getMaxLength() {
		return restFieldModel.maxLength;
	}

	/**
	 * The pre-1808 model has no precision property, so callers always get null here.
	 */
	@Override
	@Nullable
	public Integer getPrecision() {
		// not available for pre 1808
		return null;
	}

	@Override
	public List<String> getOptions() {
		// A model with no "enum" list gives an empty immutable list, so callers never receive
		// null.
		return MoreObjects.firstNonNull(restFieldModel.options, ImmutableList.of());
	}

	@Override
	public String getFieldId() {
		return checkNotNull(fieldId);
	}

	@Override
	public String getFieldDisplayName() {
		// The display name and the database name both come from the single fieldName, so
		// setFieldName changes both.
		return checkNotNull(fieldName);
	}

	@Override
	public String getFieldDatabaseName() {
		return checkNotNull(fieldName);
	}

	@Override
	public RemedyRestFieldDataType getDataType() {
		// The metadata datatype code 6 is checked before the JSON type, so such a field is ENUM
		// whatever its model type says. A null datatype throws here.
		if (checkNotNull(dataType).equals(6)) {
			return RemedyRestFieldDataType.ENUM;
		}

		// A "string" type is split by format: "date-time" gives DATE_TIME, "date" gives DATE, and
		// no format gives STRING. Any other format, for example "email", falls through to
		// UNSUPPORTED.
		if ("string".equals(restFieldModel.type) && "date-time".equals(restFieldModel.format)) {
			return RemedyRestFieldDataType.DATE_TIME;
		}

		if ("string".equals(restFieldModel.type) && "date".equals(restFieldModel.format)) {
			return RemedyRestFieldDataType.DATE;
		}

		if ("string".equals(restFieldModel.type) && restFieldModel.format == null) {
			return RemedyRestFieldDataType.STRING;
		}

		if ("integer".equals(restFieldModel.type)) {
			return RemedyRestFieldDataType.INTEGER;
		}

		if ("number".equals(restFieldModel.type)) {
			return RemedyRestFieldDataType.DOUBLE;
		}

		return RemedyRestFieldDataType.UNSUPPORTED;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public boolean isDisplayOnly() {
		return displayOnly;
	}

	@Override
	@Nullable
	public String getSoapFieldName() {
		return soapFieldName;
	}

	@Override
	@Nullable
	public String getLengthUnit() {
		// 0 maps to the byte unit and 1 to the char unit. An unset value or any other number, such
		// as 2, returns null.
		if (lengthUnits != null) {
			if (lengthUnits == 0) {
				return "AR_LENGTH_UNIT_BYTE";
			} else if (lengthUnits == 1) {
				return "AR_LENGTH_UNIT_CHAR";
			}
		}
		return null;
	}
}
