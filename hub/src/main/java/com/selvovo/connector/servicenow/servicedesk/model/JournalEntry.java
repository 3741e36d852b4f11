/*
 * Gson-mapped model of a sys_journal_field row, with each raw field converted to a string on read
 * through ServiceDeskValueRetriever. Entries order by element id, then creation time, then sys_id.
 * equals and hashCode use the same three keys, so sorting and set membership agree: two entries
 * are equal exactly when compareTo returns 0.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.JournalEntryList;

import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * 
 * A journal entry is a comment or revision saved by the user.
 * 
 */
@SuppressWarnings("unused")
public class JournalEntry extends SingleTableStandardQueryRecord<JournalEntryList>
        implements Comparable<JournalEntry> {
    private static final String ELEMENT_ID = "element_id";

    private static final List<String> FIELDS = ImmutableList.of(ELEMENT_ID, "element", "name", "sys_created_on",
            "sys_created_by", "value");

    /**
     * elementId, createdDate and value are protected rather than private so tests can set them
     * directly.
     */
    @VisibleForTesting
    @SerializedName(ELEMENT_ID)
    protected Object elementId;

    @SerializedName("element")
    private Object element;

    @SerializedName("name")
    private Object name;

    @VisibleForTesting
    @SerializedName("sys_created_on")
    protected Object createdDate;

    @SerializedName("sys_created_by")
    private Object createdBy;

    @VisibleForTesting
    @SerializedName("value")
    protected Object value;

	@Nullable
	public String getElement() {
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(element, null);
	}

	@Nullable
	public String getElementId() {
		// Defaults to an empty string, not null, so an entry without an element id sorts before
		// any entry that has one.
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(elementId, "");
	}

	@Nullable
	public String getName() {
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(name, null);
	}

	@Nullable
    public String getCreatedDate() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(createdDate, null);
    }

	@Nullable
    public String getCreatedBy() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(createdBy, null);
    }

	@Nullable
	public String getValue() {
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(value, null);
	}

	@Override
	@NonNull
    public Class<JournalEntryList> getListClass() {
        return JournalEntryList.class;
    }

    @Override
    @NonNull
	public String getTableName() {
		return "sys_journal_field";
	}

	@Override
    @NonNull
	protected List<String> getFieldNames() {
		return FIELDS;
	}

	@Override
    public int compareTo(JournalEntry toCompare) {
        // The chain stops at the first non-zero comparison. For example, element ids "a" and "b"
        // decide the order on their own; the creation date, then the sys_id, are compared only on
        // ties.
        return ComparisonChain.start().compare(getElementId(), toCompare.getElementId())
                .compare(getCreatedDate(), toCompare.getCreatedDate()).compare(getSysId(), toCompare.getSysId())
                .result();
    }

    @Override
    public boolean equals(Object obj) {
        // Requires an exact class match, so a subclass instance never equals a JournalEntry;
        // otherwise equality is delegated to compareTo.
        return obj != null && getClass().equals(obj.getClass()) && compareTo((JournalEntry) obj) == 0;
    }

    @Override
	public int hashCode() {
		return Objects.hash(getElementId(), getCreatedDate(), getSysId());
	}

	@Override
	public String toString() {
		// Prints the raw field objects rather than the converted getter values.
		return getToStringHelper()
				.add("createdBy", createdBy)
				.add("createdDate", createdDate)
				.add("element", element)
				.add("elementId", elementId)
				.add("name", name)
				.add("value", value)
				.toString();
	}
}
