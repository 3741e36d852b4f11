/*
 * Creates a Remedy attachment by creating a work info record on the parent artifact's type. The
 * inherited code turns the attachment and parent handle into a work info field list. The Base64
 * content and the file name are then inserted into that list, and the inherited creation call
 * sends it.
 */
package com.selvovo.connector.bmc.remedy.attachment;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.workinfo.RemedyWorkInfoCreationHandler;

import java.util.List;

public class RemedyAttachmentCreationHandler extends RemedyWorkInfoCreationHandler {

	public RemedyAttachmentCreationHandler(SoapClient soapClient, ArtifactService service) {
		super(soapClient, service);
	}

	public void createAttachment(Attachment attachment, String encodedContent, ArtifactHandle parentHandle) {
		RemedySoapType parentType = RemedySoapType.getType(parentHandle);
		List<RemedyField> attachmentFields = toWorkInfoFields(attachment, parentHandle);
		// Inserting at index 3 requires the list from toWorkInfoFields to hold at least three
		// entries, or add throws IndexOutOfBoundsException. The content goes into attachment slot
		// 1, the slot named by the field definitions.
		attachmentFields.add(3, new RemedyField("WorkInfoAttachment1Data", parentType.soapWorkInfoNs(), encodedContent));
		// The notes entry sits directly after the data entry, and the file name doubles as the
		// notes text.
		attachmentFields.add(4, new RemedyField("WorkInfoNotes", parentType.soapWorkInfoNs(), attachment
				.getAttributeChecked(AttachmentFields.FILENAME)));
		createWorkInfo(attachmentFields, parentType);
	}
}
