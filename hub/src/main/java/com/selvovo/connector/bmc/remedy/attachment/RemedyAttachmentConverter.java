package com.selvovo.connector.bmc.remedy.attachment;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.connector.bmc.remedy.convert.RemedyArtifactConverter;
import com.selvovo.connector.bmc.remedy.model.soap.QueryListResponseEntry;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts Remedy Work Infos to attachments.
 * 
 */
public class RemedyAttachmentConverter extends RemedyArtifactConverter {

	// Separates work info id from the attachment number.
	public static final String ATTACHMENT_ID_SEPARATOR = "::";

	public RemedyAttachmentConverter(ArtifactService service) {
		super(service);
	}

	/**
	 * Returns the attachment contained in a work info.
	 * 
	 * @param workInfo
	 *            the work info for which to look for an attachment
	 * @param attachmentNumber
	 *            the remedy attachment number to look for
	 * @param attachmentBuilder
	 *            the builder to return filled in
	 * @return the attachment, or null if the work info did not contain the specified attachment
	 */
	@Nullable
	public <T extends MutableEntity> T buildAttachment(QueryListResponseEntry workInfo, int attachmentNumber,
			T attachmentBuilder) {
		List<RemedyField> workInfoFields = workInfo.getFields();
		// Conversion runs first so the builder already holds the work info id that
		// correctAttachmentId extends.
		convertToArtifact(workInfoFields, attachmentBuilder);
		correctAttachmentId(attachmentBuilder, attachmentNumber);

		// The attachment number fills the field name template, so attachment 2 reads
		// "WorkInfoAttachment2OrigSize".
		String size = getRemedyFieldValue(workInfoFields, "WorkInfoAttachment{0}OrigSize", attachmentNumber);
		String filename = getRemedyFieldValue(workInfoFields, "WorkInfoAttachment{0}Name", attachmentNumber);

		// Both values absent means this slot is empty; exactly one present is treated as corrupt
		// data and throws.
		if (Strings.isNullOrEmpty(size) && Strings.isNullOrEmpty(filename)) {
			// not an attachment in this work info
			return null;
		} else if (!(Strings.isNullOrEmpty(size) || Strings.isNullOrEmpty(filename))) {
			// Long.parseLong throws NumberFormatException if the size text is not a decimal
			// integer.
			attachmentBuilder.setAttribute(AttachmentFields.SIZE, Long.parseLong(size));
			attachmentBuilder.setAttribute(AttachmentFields.FILENAME, filename);
			return attachmentBuilder;
		} else {
			// Unexpected, we are missing some but not all attachment info
			throw new ConnectorException(MessageFormat.format(
					"Work Info has {0} but no {1} for attachment {2}", //
					Strings.isNullOrEmpty(filename) ? "size" : "file name",
					Strings.isNullOrEmpty(filename) ? "file name" : "size", //
					attachmentNumber));
		}
	}

	/**
	 * Corrects conversion of the attachment id. the conversion done via {@link #convertToArtifact(List, Entity)}
	 * computes the attachment id using only one field, the work info id. Instead we need to combine the work info id
	 * with the attachment number. This method does this.
	 * 
	 * @param attachmentBuilder
	 *            the builder for the attachment, assumed to contain already the result of conversion
	 * @param attachmentNumber
	 *            the attachment number
	 */
	private void correctAttachmentId(MutableEntity attachmentBuilder, int attachmentNumber) {
		// A work info id "WI1" with attachment number 2 gives "WI1::2". The retrieve operation
		// splits on this separator, so both sides must agree.
		String attachmentId = attachmentBuilder.getAttributeChecked(AttachmentFields.ID) + ATTACHMENT_ID_SEPARATOR
				+ attachmentNumber;
		attachmentBuilder.setAttribute(AttachmentFields.ID, attachmentId);
	}

	@Nullable
	private String getRemedyFieldValue(List<RemedyField> workInfoFields, String fieldNameTemplate, int attachmentNumber) {
		// MessageFormat formats numbers with grouping, so values of 1000 or more would render as
		// "1,000".
		String fieldName = MessageFormat.format(fieldNameTemplate, attachmentNumber);
		RemedyField field = findRemedyField(workInfoFields, fieldName);
		return field == null ? null : field.getValue();
	}
}
