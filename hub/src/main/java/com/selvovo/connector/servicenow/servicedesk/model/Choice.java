/*
 * Gson-mapped model of one sys_choice row. The five raw fields are held as loosely typed objects,
 * and each getter turns one into a string through ServiceDeskValueRetriever with a null default.
 * The stored value serves as the NamedItem id and the label as its display text. getTableName,
 * getFieldNames and getListClass supply the table, the column names and the ResultList subclass
 * for this record type.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.ChoiceList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * 
 * Represents one of the possible values that a choice list field can contain.
 * 
 */
@SuppressWarnings("unused")
public class Choice extends SingleTableStandardQueryRecord<ChoiceList> implements NamedItem {
    private static final String DEPENDENT_VALUE = "dependent_value";
    private static final String SEQUENCE = "sequence";

    private static final List<String> FIELDS = ImmutableList.of(DEPENDENT_VALUE, "element", "label", SEQUENCE, "value");

    @SerializedName(DEPENDENT_VALUE)
    private Object dependentValue;

    @SerializedName("element")
    private Object element;

    @SerializedName("label")
    private Object label;

    @SerializedName(SEQUENCE)
    private Object sequence;

    @SerializedName("value")
    private Object value;

    @Nullable
	public String getDependentValue() {
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(dependentValue, null);
	}

	@Nullable
	public String getElement() {
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(element, null);
	}

	@Override
    @Nullable
	public String getLabel() {
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(label, null);
	}

	@Nullable
	public String getSequence() {
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(sequence, null);
	}

	@Override
    @Nullable
	public String getId() {
		// The choice's stored value, not its sys_id, is returned as the id.
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(value, null);
	}

	@Override
	@NonNull
    public Class<ChoiceList> getListClass() {
        return ChoiceList.class;
    }

    @Override
    @NonNull
	public String getTableName() {
		return "sys_choice";
	}

	@Override
    @NonNull
	protected List<String> getFieldNames() {
		return FIELDS;
	}
}
