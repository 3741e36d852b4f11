/*
 * Gson-mapped model of a sys_attachment row: file name, content type, size, creation and update
 * details, and the table name and sys_id of the record the file is bound to. Most raw fields
 * become strings through ServiceDeskValueRetriever, while Gson reads the size directly as a Long.
 * Attachments order by the owning record's sys_id, then creation time, then their own sys_id.
 * equals and hashCode use the same keys so that sorting, sets and maps agree.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.ServiceDeskAttachmentList;

import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * 
 * An attachment is a file that is bound to a record in a particular instance.
 * 
 */
@SuppressWarnings("unused")
public class ServiceDeskAttachment extends SingleTableStandardQueryRecord<ServiceDeskAttachmentList>
        implements Comparable<ServiceDeskAttachment> {
    private static final String REFERENCE_TABLE_NAME = "table_name";
    private static final String CONTENT_TYPE = "content_type";
    private static final String FILE_NAME = "file_name";
    private static final String SIZE_BYTES = "size_bytes";
    private static final String TABLE_SYS_ID = "table_sys_id";
    /**
     * Public, unlike the other column names; it is also one of the FIELDS entries below.
     */
    public static final String ENCRYPTION_CONTEXT = "encryption_context";

    private static final List<String> FIELDS = ImmutableList.of(CONTENT_TYPE, "sys_created_by", "sys_created_on",
            FILE_NAME, SIZE_BYTES, TABLE_SYS_ID, REFERENCE_TABLE_NAME, ENCRYPTION_CONTEXT, "sys_updated_on");

    @SerializedName(CONTENT_TYPE)
    private Object contentType;

    @SerializedName("sys_created_by")
    private Object createdBy;

    @SerializedName("sys_created_on")
    @VisibleForTesting
    protected Object createdOn;

    @SerializedName(FILE_NAME)
    @VisibleForTesting
    protected Object fileName;

    @SerializedName(REFERENCE_TABLE_NAME)
    protected Object referenceTableName;

    /**
     * Typed as Long rather than Object, so getSizeInBytes returns it without conversion, and null
     * when the response lacks it.
     */
    @SerializedName(SIZE_BYTES)
    private Long sizeInBytes;

    @SerializedName(TABLE_SYS_ID)
    @VisibleForTesting
    Object tableSysId;

    @SerializedName(ENCRYPTION_CONTEXT)
    private Object encryptionContext;

    @SerializedName("sys_updated_on")
    private Object updatedOn;

    @Nullable
    public String getContentType() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(contentType, null);
    }

    @Nullable
    public String getCreatedBy() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(createdBy, null);
    }

    @Nullable
    public String getCreatedOn() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(createdOn, null);
    }

    @Nullable
    public String getFileName() {
        // Unlike the other getters, this one uses retrieveValueFromObject with no explicit
        // default.
        return ServiceDeskValueRetriever.retrieveValueFromObject(fileName);
    }

    @Nullable
    public String getReferenceTableName() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(referenceTableName, null);
    }

    @Nullable
    public Long getSizeInBytes() {
        return sizeInBytes;
    }

    @Nullable
    public String getTableSysId() {
        // Empty-string default rather than null, so in compareTo an attachment with no owning
        // record sorts before those that have one.
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(tableSysId, "");
    }

    public boolean isEncrypted() {
        // True when encryption_context yields a non-null string through the retriever; an absent
        // field gives false.
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(encryptionContext, null) != null;
    }

    @Nullable
    public String getUpdatedOn() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(updatedOn, null);
    }

    @Override
	@NonNull
    public Class<ServiceDeskAttachmentList> getListClass() {
        return ServiceDeskAttachmentList.class;
    }

    @Override
    @NonNull
	public String getTableName() {
		return "sys_attachment";
	}

	@Override
    @NonNull
	protected List<String> getFieldNames() {
		return FIELDS;
	}

	@Override
    public int compareTo(ServiceDeskAttachment toCompare) {
        // For example, two files on the same record compare by creation time, and their own sys_id
        // breaks a tie in timestamp.
        return ComparisonChain.start().compare(getTableSysId(), toCompare.getTableSysId())
                .compare(getCreatedOn(), toCompare.getCreatedOn()).compare(getSysId(), toCompare.getSysId())
                .result();
    }

    @Override
    public boolean equals(Object obj) {
        // Requires an exact class match, so subclasses are excluded; otherwise equality means
        // compareTo returns 0.
        return obj != null && getClass().equals(obj.getClass()) && compareTo((ServiceDeskAttachment) obj) == 0;
    }

    @Override
	public int hashCode() {
		// Hashes the same three values that compareTo compares, so equal attachments share a hash
		// code.
		return Objects.hash(getTableSysId(), getCreatedOn(), getSysId());
	}
}
