/*
 * Adapts a Gson-parsed field model to the RemedyRestField contract. Range, length, precision,
 * length unit and options come from the model's limit object and are null or empty when it is
 * missing. The field option string drives the required, read-only and display-only flags, and the
 * data type string maps onto RemedyRestFieldDataType. A name or required flag set through the
 * setters overrides the model for later calls to the matching getters.
 */
package com.selvovo.connector.bmc.remedy.rest.model.post1808;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestPost1808Field extends RemedyRestField {

	/**
	 * The model's package-private fields are read directly here rather than through getters.
	 */
	private final RemedyRestPost1808FieldModel restFieldModel;
	@Nullable
	private String fieldName;
	@Nullable
	private Boolean required;
	@Nullable
	private final String soapFieldName;

	public RemedyRestPost1808Field(RemedyRestPost1808FieldModel restFieldModel, @Nullable String soapFieldName) {
		this.restFieldModel = restFieldModel;
		this.soapFieldName = soapFieldName;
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
		// A value given through setIsRequired overrides the field option
		if (required != null) {
			return required;
		}
		// With no override, only an option of exactly "REQUIRED" counts, so a missing option means
		// the field is not required.
		return restFieldModel.fieldOption != null && restFieldModel.fieldOption.equals("REQUIRED");
	}

	@Override
	public @Nullable Double getMinimum() {
		if (restFieldModel.limit != null) {
			return restFieldModel.limit.getLowRange();
		}
		return null;
	}

	@Override
	public @Nullable Double getMaximum() {
		if (restFieldModel.limit != null) {
			return restFieldModel.limit.getHighRange();
		}
		return null;
	}

	@Override
	public @Nullable Integer getMaxLength() {
		if (restFieldModel.limit != null) {
			return restFieldModel.limit.getMaxLength();
		}
		return null;
	}

	@Override
	public @Nullable Integer getPrecision() {
		if (restFieldModel.limit != null) {
			return restFieldModel.limit.getPrecision();
		}
		return null;
	}

	@Override
	public List<String> getOptions() {
		if (restFieldModel.limit != null) {
			// A new list is built on every call, and an entry without a selection value makes
			// checkNotNull throw NullPointerException.
			return restFieldModel.limit.getSelectionValues().stream().map(x -> x.getSelectionValue()).collect(
					Collectors.toList());
		}
		return ImmutableList.of();
	}

	@Override
	public String getFieldId() {
		return checkNotNull(restFieldModel.id);
	}

	@Override
	public String getFieldDisplayName() {
		// Precedence is a name set through setFieldName first, then the display label combined
		// with the database name, then the database name alone. If the label path is skipped and
		// the database name is missing, checkNotNull throws.
		if (fieldName != null) {
			return fieldName;
		} else if (getFieldDisplayProperties() != null
				&& checkNotNull(getFieldDisplayProperties()).getLabel() != null) {
			return determineFieldDisplayName();
		}
		return checkNotNull(restFieldModel.fieldDatabaseName);
	}

	private String determineFieldDisplayName() {
		String dispPropLabel = getFieldDisplayPropertiesLabelChecked();
		String databaseName = checkNotNull(restFieldModel.fieldDatabaseName);
		// This avoids repeating identical text: label "Status" with database name "Status" gives
		// "Status", while label "Summary" with "Short Description" gives "Summary (Short
		// Description)".
		if (dispPropLabel.equals(databaseName)) {
			return dispPropLabel;
		}
		return MessageFormat.format("{0} ({1})", dispPropLabel, databaseName);
	}

	private String getFieldDisplayPropertiesLabelChecked() {
		// caller checks that disp prop is not null
		RemedyRestFieldDisplayProperties props = checkNotNull(getFieldDisplayProperties());
		return checkNotNull(props.getLabel());
	}

	private @Nullable RemedyRestFieldDisplayProperties getFieldDisplayProperties() {
		return restFieldModel.dispProp;
	}

	@Override
	public String getFieldDatabaseName() {
		return checkNotNull(restFieldModel.fieldDatabaseName);
	}

	@Override
	public RemedyRestFieldDataType getDataType() {
		// A missing type throws NullPointerException. Matching is exact and case-sensitive, and
		// any other string maps to UNSUPPORTED.
		String dataTypeChecked = checkNotNull(restFieldModel.dataType);
		if (dataTypeChecked.equals("CHAR")) {
			return RemedyRestFieldDataType.STRING;
		} else if (dataTypeChecked.equals("TIME")) {
			return RemedyRestFieldDataType.DATE_TIME;
		} else if (dataTypeChecked.equals("DATE")) {
			return RemedyRestFieldDataType.DATE;
		} else if (dataTypeChecked.equals("INTEGER")) {
			return RemedyRestFieldDataType.INTEGER;
		} else if (dataTypeChecked.equals("REAL") || dataTypeChecked.equals("DECIMAL")) {
			return RemedyRestFieldDataType.DOUBLE;
		} else if (dataTypeChecked.equals("ENUM")) {
			return RemedyRestFieldDataType.ENUM;
		}
		return RemedyRestFieldDataType.UNSUPPORTED;
	}

	@Override
	public boolean isReadOnly() {
		// SYSTEM fields are read-only but not display-only, so isDisplayOnly is the narrower
		// check.
		return "DISPLAY".equals(restFieldModel.fieldOption)
				|| "SYSTEM".equals(restFieldModel.fieldOption);
	}

	@Override
	public boolean isDisplayOnly() {
		return "DISPLAY".equals(restFieldModel.fieldOption);
	}

	@Override
	public @Nullable String getLengthUnit() {
		if (restFieldModel.limit != null) {
			return restFieldModel.limit.getLengthUnit();
		}
		return null;
	}

	/**
	 * an alternate name for the field that can be used in SOAP - particularly
	 * if it is difficult to map directly the field name and fixing the field
	 * name with a @FieldName annotation is undesired
	 */
	@Override
	public @Nullable String getSoapFieldName() {
		return soapFieldName;
	}

}
