/*
 * Holds package-private field builders that map Remedy work info columns onto the generic
 * attachment fields. The creation and retrieval schemas copy these builders and add their own
 * options, such as read-only or synthetic.
 */
package com.selvovo.connector.bmc.remedy.attachment;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;

public class RemedyAttachmentFields {

	/**
	 * The private constructor keeps this class a holder of static builders that is never
	 * instantiated.
	 */
	private RemedyAttachmentFields() {
	}

	/**
	 * Attachment Ids are synthetic values comprised by the id of the work info containing the attachment plus the
	 * attachment number.
	 */
	static final StringFieldBuilder ID = Fields.newStringField().mapsTo(AttachmentFields.ID)
			.identity("WorkInfoId").required().withLineBreaks();

	/**
	 * The creation time of an attachment is the submit date of the work info that holds it.
	 */
	static final DateTimeFieldBuilder CREATED_DATE = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED)
			.identity("WorkInfoSubmitDate");

	static final DefaultFieldBuilder<PersonHandle> CREATED_BY = //
			Fields.newPersonHandleField()
					.mapsTo(AttachmentFields.CREATOR)
					.identity("WorkInfoSubmitter")
					.volatility(Volatility.VOLATILE_WHEN_EMPTY);

	/**
	 * Name and size are bound to attachment slot 1. For other slots, the converter formats the
	 * slot number into the same WorkInfoAttachment{0}Name and WorkInfoAttachment{0}OrigSize
	 * patterns.
	 */
	static final StringFieldBuilder FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
			.identity("WorkInfoAttachment1Name").required().withLineBreaks();

	static final LongFieldBuilder SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE)
			.identity("WorkInfoAttachment1OrigSize").required();

	/**
	 * Location carries no required flag, unlike id, file name and size.
	 */
	static final UriFieldBuilder LOCATION = Fields.newUriField().mapsTo(AttachmentFields.LOCATION)
			.identity("WorkInfoLocation");

}
