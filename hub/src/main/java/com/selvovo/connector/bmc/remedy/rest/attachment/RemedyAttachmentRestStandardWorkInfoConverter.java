/*
 * Fills the attachment part of a new standard (non-task) work info entry: the attachment's
 * FILENAME value, converted to a String, is written as both the attachment filename and the
 * summary filename. The rest of the entry comes from the inherited converter.
 */
package com.selvovo.connector.bmc.remedy.rest.attachment;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestNewStandardWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyAbstractRestNewStandardWorkInfoConverter;

public class RemedyAttachmentRestStandardWorkInfoConverter extends
		RemedyAbstractRestNewStandardWorkInfoConverter<Attachment> {

	public RemedyAttachmentRestStandardWorkInfoConverter(ArtifactService artifactService, Conversions conversions) {
		super(artifactService, conversions);

	}

	@Override
	protected void setEntityTypeSpecificValues(RemedyRestNewStandardWorkInfo aEntry, ToModelValueConversion aConversion) {
		// checkNotNull throws NullPointerException when the attachment has no filename. Unlike the
		// task variant, the summary gets the full, untruncated name.
		String filename = Preconditions.checkNotNull(aConversion.convertValueOf(AttachmentFields.FILENAME).to(
				String.class));
		aEntry.setAttachmentFilename(filename);
		aEntry.setSummaryFilename(filename);
	}
}
