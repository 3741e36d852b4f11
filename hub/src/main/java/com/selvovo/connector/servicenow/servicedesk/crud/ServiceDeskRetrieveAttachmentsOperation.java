/*
 * Looks up attachment records for service desk records through the Table API. Lookups for one
 * record and for many both go through retrieveAttachmentsMultiple. It splits the sys_id list into
 * URL-length batches, runs one query per batch and appends each batch's results to a single shared
 * list. retrieveFirstAttachment fetches at most one attachment for a table type and treats missing
 * key fields as a permission failure.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskAttachment;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieve attachments for an artifact.
 */
public class ServiceDeskRetrieveAttachmentsOperation {

	private final RestClient client;

	public ServiceDeskRetrieveAttachmentsOperation(RestClient client) {
		Preconditions.checkNotNull(client);
		this.client = client;
	}

	/**
	 * Issues a request to retrieve all attachments associated with a table
	 * entry.
	 */
	public List<ServiceDeskAttachment> retrieveAttachments(ArtifactHandle handle) {
		Preconditions.checkNotNull(handle);
		String type = handle.getAttributeChecked(ServiceDeskFields.TYPE).getId();
		String sysId = handle.getAttributeChecked(ServiceDeskFields.SYS_ID);
		return retrieveAttachmentsMultiple(Collections.singletonList(sysId), type);
	}

	@Nullable
	public ServiceDeskAttachment retrieveFirstAttachment(String type) {
		Preconditions.checkNotNull(type);
		ServiceDeskAttachment attachment = new ServiceDeskAttachment();
		ServiceDeskTableApiUrlBuilder urlBuilder = new ServiceDeskTableApiUrlBuilder();
		String queryUrl = urlBuilder.table(attachment.getTableName())
				.query(MessageFormat.format("table_name={0}", type))
				.limitResults(1L)
				.limitToFields(attachment.getNecessaryFields())
				.toQueryUrl();
		List<ServiceDeskAttachment> attachments = client.doGet(queryUrl,
				attachment.getListClass()).getRecords();
		if (!attachments.isEmpty()) {
			attachment = attachments.get(0);
			String referenceTableName = attachment.getReferenceTableName();
			Preconditions.checkState(referenceTableName == null || referenceTableName.equals(type),
					"Query on sys_attachment failed to limit results to type %s, found attachment on %s", type,
					referenceTableName);
			checkPermissions(attachment);
			return attachment;
		}
		return null;
	}

	@VisibleForTesting
	void checkPermissions(ServiceDeskAttachment attachment) {
		if (Strings.isNullOrEmpty(attachment.getSysId())
				|| attachment.getFileName() == null
				|| attachment.getSizeInBytes() == null) {
			throw new PermissionDeniedException("User lacks permission to read necessary fields from sys_attachment");
		}
	}

	public List<ServiceDeskAttachment> retrieveAttachmentsMultiple(List<String> sysIds,
			String type) {
		Preconditions.checkNotNull(sysIds);
		Preconditions.checkNotNull(type);
		List<ServiceDeskAttachment> attachmentList = new ArrayList<>();
		// Results accumulate in batch order, and each batch is sorted by creation time only within
		// itself.
		ServiceDeskBatchForUrlLengthStrategy batchStrategy = ServiceDeskBatchForUrlLengthStrategy.forSysIds(sysIds);
		batchStrategy.forEachBatch(batch -> retrieveAttachmentsForSysIds(batch, type, attachmentList));
		return attachmentList;
	}

	private void retrieveAttachmentsForSysIds(List<String> sysIds, String type,
			List<ServiceDeskAttachment> attachmentList) {
		performRetrieveAttachmentQuery(buildQueryToRetrieveAttachmentsForMultipleSysIds(sysIds, type), attachmentList);
	}

	protected String buildQueryToRetrieveAttachmentsForMultipleSysIds(List<String> sysIds, String type) {
		// Example: sys_ids [a, b] and type incident give
		// "table_name=incident^table_sys_id=a^ORtable_sys_id=b^ORDERBYsys_created_on".
		String tableSysIdQuery = "table_sys_id=" + Joiner.on("^ORtable_sys_id=").join(sysIds);
		return MessageFormat.format("table_name={0}^{1}^ORDERBYsys_created_on", type, tableSysIdQuery);
	}

	private void performRetrieveAttachmentQuery(String query,
			List<ServiceDeskAttachment> attachmentList) {
		// The query operation gets a fresh ServiceDeskAttachment as its record type, and doGet
		// adds the results into the shared list.
		new ServiceDeskQueryOperation<>(client, query, new ServiceDeskAttachment())
				.doGet(attachmentList);
	}

}
