/*
 * Loads a work item's attachments from the server and writes them into the working copy's
 * attachments field. A viewissue command with attachment flags is sent for the work item's own id.
 * The first returned work item is then read for the attachment field, whose name comes from a
 * repository attribute. That field's nested work items are converted through the entity conversion
 * for the working copy.
 */
package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.text.MessageFormat;
import java.util.List;

public class IntegrityAttachmentRetriever {

	private final SoapClient soapClient;
	private final ArtifactRepository repository;

	public IntegrityAttachmentRetriever(SoapClient soapClient, ArtifactRepository repository) {
		this.soapClient = soapClient;
		this.repository = repository;
	}

	public void retrieveAndConvertAttachmentField(IntegrityWorkItem workItem, ArtifactWorkingCopy workingCopy,
			Conversions conversions) {
		// The id read here is used only in the not-found message; the query itself uses the work
		// item's own id.
		Long id = workingCopy.getAttributeChecked(IntegrityFieldTemplates.ID_TEMPLATE);

		// Query the server for the artifact's attachments.
		List<IntegrityWorkItem> attachments = retrieveAttachments(workItem, id);

		// Need a ToEntityValueConversion for attachments.
		ToEntityValueConversion forEntity = conversions.forEntity(workingCopy);
		// An empty list is applied as well, so an item without attachments still has its
		// attachments field set from an empty list.
		forEntity.convert(attachments).asListOf(IntegrityWorkItem.class).applyTo(ArtifactFields.ATTACHMENTS);
	}

	private List<IntegrityWorkItem> retrieveAttachments(IntegrityWorkItem workItem, Long id) {
		// checkNotNull throws NullPointerException before any server call if the work item has no
		// id.
		IntegrityCommandRequest request = buildRetrieveAttachmentRequest(
				Preconditions.checkNotNull(workItem.getId()));

		IntegrityWorkItemsResponse response = soapClient.doCall(
				"/2009/Generic/", IntegrityWorkItemsResponse.class, request);

		List<IntegrityWorkItem> workItems = response.getWorkItems();
		// An empty response means the item is gone. The {0,number,#} pattern prints the id without
		// grouping, so 12345 appears as "12345", not "12,345".
		if (workItems.isEmpty()) {
			throw new ArtifactNotFoundException(MessageFormat.format("Could not find artifact {0,number,#}",
					id));
		}

		// The request selects a single item, so only the first returned work item is read.
		return getAttachmentResponse(workItems.get(0));
	}

	private IntegrityCommandRequest buildRetrieveAttachmentRequest(String itemId) {
		return IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "viewissue").withSelection(itemId)
				.withFlag("showAttachments")
				.withFlag("showAttachmentDetails").create();
	}

	private List<IntegrityWorkItem> getAttachmentResponse(IntegrityWorkItem workItem) {
		// The attachment field name is read from repository configuration rather than fixed in
		// code.
		IntegrityTypeValue value = workItem.getIntegrityTypeValueByName(repository
				.getAttribute(IntegrityFieldTemplates.ATTACHMENT_FIELD_ID));
		if (value == null) {
			// No attachments; no problem.
			return ImmutableList.of();
		}
		return value.getWorkItems();
	}
}
