/*
 * Generic wrapper for the "result" array of a Service Desk API response, read by Gson into the
 * records list. Each nested empty subclass fixes the type argument for one record type, giving
 * Gson a concrete class whose element type survives erasure. Records name their wrapper through
 * getListClass.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.NonNull;

/**
 * 
 * Represents a list of records received from the Service Desk API endpoint.
 * 
 * 
 * 
 * @param <T>
 *            Represents the Record subclass that this wrapper class will wrap around
 */
public class ResultList<T> {
    /**
     * Null when the response carries no "result" member.
     */
    @SerializedName("result")
    private List<T> records;

    /**
     * Never returns null. A missing result array gives an empty immutable list; otherwise a new
     * list is built with null entries dropped, so [a, null, b] gives [a, b]. Changes to the
     * returned list do not reach the stored records.
     */
    public @NonNull List<T> getRecords() {
        if (records == null) {
            return ImmutableList.of();
        }

        return records.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    public static class ChoiceList extends ResultList<Choice> {
    }

    public static class FilterList extends ResultList<Filter> {
    }

    public static class ReferenceItemList extends ResultList<ReferenceItem> {
    }

    public static class ServiceDeskArtifactList extends ResultList<ServiceDeskArtifact> {
    }

    public static class ServiceDeskAttachmentList extends ResultList<ServiceDeskAttachment> {
    }

    public static class FieldMetadataList extends ResultList<ServiceDeskFieldMetadata> {
    }

    public static class SysUserList extends ResultList<SysUser> {
    }

    public static class JournalEntryList extends ResultList<JournalEntry> {
    }

    public static class SysUiSectionList extends ResultList<ServiceDeskSysUiSection> {
    }

    public static class SysUiElementList extends ResultList<ServiceDeskSysUiElement> {
    }

    public static class ServiceDeskTableList extends ResultList<ServiceDeskTable> {
    }

    public static class VariableOwnershipList extends ResultList<ServiceDeskVariableOwnership> {
    }

    public static class VariableOptionList extends ResultList<ServiceDeskVariableOption> {
	}

	public static class VariableSetOwnerShipList extends ResultList<ServiceDeskVariableSetOwnership> {
	}

	public static class VariableList extends ResultList<ServiceDeskVariable> {
	}

	public static class SystemPropertyList extends ResultList<SystemProperty> {
	}
}
