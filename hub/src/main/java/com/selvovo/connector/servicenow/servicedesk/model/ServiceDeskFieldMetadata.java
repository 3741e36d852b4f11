package com.selvovo.connector.servicenow.servicedesk.model;

import static com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.FieldMetadataList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Record read from the sys_dictionary table, one instance per column definition. Text attributes
 * are held as Object so they can arrive either as a plain string or as a map with a "value" entry,
 * and the getters unwrap both.
 */
public class ServiceDeskFieldMetadata extends
	SingleTableStandardQueryRecord<FieldMetadataList> {

    public static final String SYS_CLASS_NAME = "sys_class_name";
    private static final String CHOICE = "choice";
    private static final String CHOICE_FIELD = "choice_field";
    private static final String CHOICE_TABLE = "choice_table";
    private static final String DEPENDENT = "dependent";
    private static final String DISPLAY = "display";
    private static final String DYNAMIC_DEFAULT = "use_dynamic_default";
    private static final String COLUMN_LABEL = "column_label";
    private static final String MANDATORY = "mandatory";
    private static final String MAX_LENGTH = "max_length";
    private static final String READ_ONLY = "read_only";
    private static final String REFERENCE = "reference";
    private static final String REFERENCE_QUAL = "reference_qual";
    private static final String INTERNAL_TYPE = "internal_type";
    /**
     * Query field list, which must name every serialized name below or that attribute never
     * arrives. "element" maps to name and "name" maps to table, so the JSON names do not match the
     * Java field names.
     */
    private static final List<String> FIELDS = Lists.newArrayList(CHOICE,
	    CHOICE_FIELD, CHOICE_TABLE, DEPENDENT, DISPLAY, DYNAMIC_DEFAULT,
	    COLUMN_LABEL, MANDATORY, MAX_LENGTH, "element", READ_ONLY,
	    REFERENCE, "active", REFERENCE_QUAL, "name", SYS_CLASS_NAME,
	    INTERNAL_TYPE);

    @SerializedName(CHOICE)
    private Integer choice;

    @SerializedName(CHOICE_FIELD)
    private Object choiceField;

    @SerializedName(CHOICE_TABLE)
    private Object choiceTable;

    @SerializedName(DEPENDENT)
    private Object dependsOn;

    @SerializedName(DISPLAY)
    private Boolean display;

    @SerializedName(DYNAMIC_DEFAULT)
    private Boolean dynamicDefault;

    @SerializedName(COLUMN_LABEL)
    private Object label;

    @SerializedName(MANDATORY)
    private Boolean mandatory;

    @SerializedName(MAX_LENGTH)
    private Integer maxLength;

    @SerializedName("element")
    private Object name;

    @SerializedName(READ_ONLY)
    private Boolean readOnly;

    @SerializedName("active")
    private Boolean active;

    @SerializedName(REFERENCE)
    private ServiceDeskReferenceValue reference;

    @SerializedName(REFERENCE_QUAL)
    private Object referenceQualifier;

    @SerializedName("name")
    private Object table;

    @SerializedName(INTERNAL_TYPE)
    private ServiceDeskReferenceValue type;

    @SerializedName(SYS_CLASS_NAME)
    private Object sysClassName;

    public ServiceDeskFieldMetadata() {
    }

    /**
     * Fields not taken here stay null, so the boolean getters report false for them. type and
     * reference are always wrapped, even when null, so getType and getReference can then return
     * null from the wrapper.
     */
    @VisibleForTesting
    public ServiceDeskFieldMetadata(@Nullable String dependsOn,
	    @Nullable String label, @NonNull Boolean mandatory,
	    @NonNull Integer maxLength, @Nullable String name,
	    @NonNull String table, @Nullable String type,
	    @Nullable String reference) {
	this.dependsOn = dependsOn;
	this.label = label;
	this.mandatory = mandatory;
	this.maxLength = maxLength;
	this.name = name;
	this.table = table;
	this.type = new ServiceDeskReferenceValue(type);
	this.reference = new ServiceDeskReferenceValue(reference);
    }

    /**
     * Returns the choice setting of the field.
     */
    public @Nullable
    Integer getChoice() {
	return choice;
    }

    /**
     * Returns the field to use in a select box, if this field uses 'use select
     * box' attribute.
     */
    public @Nullable
    String getChoiceField() {
	// A missing value, an empty string, or a map without "value" all come back as null.
	return retrieveValueFromObjectWithDefaultValue(choiceField, null);
    }

    /**
     * Returns the choice table to use for a select box.
     */
    public @Nullable
    String getChoiceTable() {
	return retrieveValueFromObjectWithDefaultValue(choiceTable, null);
    }

    /**
     * Returns the field this field is dependent on if this is to be a dependent
     * choice.
     */
    public @Nullable
    String getDependsOn() {
	return retrieveValueFromObjectWithDefaultValue(dependsOn, null);
    }

    /**
     * Returns whether the field is displayed.
     */
    public @NonNull
    Boolean isDisplayed() {
	// A missing attribute counts as not displayed rather than being passed on as null.
	if (display == null) {
	    return false;
	}

	return display;
    }

    /**
     * Returns whether the field is to dynamically update its default value.
     */
    public @NonNull
    Boolean hasDynamicDefault() {
	if (dynamicDefault == null) {
	    return false;
	}

	return dynamicDefault;
    }

    /**
     * Returns the field Label.
     */
    public @Nullable
    String getLabel() {
	return retrieveValueFromObjectWithDefaultValue(label, null);
    }

    /**
     * Returns whether or not the field is a required field.
     */
    public @NonNull
    Boolean isMandatory() {
	// A missing attribute counts as not mandatory, so callers never get null here.
	if (mandatory == null) {
	    return false;
	}

	return mandatory;
    }

    /**
     * Returns the length to allow in the input string
     */
    @Nullable
    public Integer getMaxLength() {
	return maxLength;
    }

    /**
     * Returns the field name
     */
    @Nullable
    public String getName() {
	return retrieveValueFromObjectWithDefaultValue(name, null);
    }

    /**
     * Returns whether or not the field is read-only
     */
    public @NonNull
    Boolean isReadOnly() {
	if (readOnly == null) {
	    return false;
	}

	return readOnly;
    }

    /**
     * Returns whether or not the field is active
     */
    public @NonNull
    Boolean isActive() {
	// A missing attribute counts as inactive, which is false rather than null.
	if (active == null) {
	    return false;
	}

	return active;
    }

    /**
     * Returns the reference table if this is a reference field
     */
    @Nullable
    public String getReference() {
	return reference == null ? null : reference.getValue();
    }

    /**
     * Returns the reference qualifier
     */
    @Nullable
    public String getReferenceQualifier() {
	return retrieveValueFromObjectWithDefaultValue(referenceQualifier, null);
    }

    /**
     * Returns the class name of the record
     */
    @Nullable
    public String getSysClassName() {
	return retrieveValueFromObjectWithDefaultValue(sysClassName, null);
    }

    /**
     * Sets the class name of the record
     */
    public void setSysClassName(@Nullable String sysClassName) {
	// The stored String is later read back by the same unwrapping as deserialized values, so an
	// empty string reads as null.
	this.sysClassName = sysClassName;
    }

    /**
     * Returns the table name
     */
    @Nullable
    public String getTable() {
	return retrieveValueFromObjectWithDefaultValue(table, null);
    }

    /**
     * Returns the column type
     */
    @Nullable
    public String getType() {
	return type == null ? null : type.getValue();
    }

    @Override
    public @NonNull
    Class<FieldMetadataList> getListClass() {
	return FieldMetadataList.class;
    }

    @Override
    public @NonNull
    String getTableName() {
	return "sys_dictionary";
    }

    @Override
    protected @NonNull
    List<String> getFieldNames() {
	return FIELDS;
    }
}
