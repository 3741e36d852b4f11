/*
 * Turns either kind of Salesforce attachment record, a classic attachment or a file, into an
 * attachment entity. One conversion is created from the injected conversions for the injected
 * builder. That conversion and the same builder are then handed to the static converter that
 * matches the record's runtime type, and the file converter also receives the repository. The
 * builder that the converter returns is finished with create().
 */
package com.selvovo.connector.salesforce.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.salesforce.convert.SalesforceAttachmentToAttachmentEntityConverter;
import com.selvovo.connector.salesforce.convert.SalesforceFileToAttachmentEntityConverter;
import com.selvovo.connector.salesforce.model.SalesforceAnyAttachmentObject;
import com.selvovo.connector.salesforce.model.SalesforceAttachmentObject;
import com.selvovo.connector.salesforce.model.SalesforceFileObject;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class SalesforceObjectToAttachmentValueConverter implements
		ToEntityValueConverter<SalesforceAnyAttachmentObject, Attachment> {

	@Inject
	private Conversions conversions;

	@Inject
	private AttachmentBuilder builder;

	@Inject
	private ArtifactRepository repository;

	@Override
	@Nullable
	public Attachment toEntityValue(Entity entity, Field<Attachment> field,
			SalesforceAnyAttachmentObject sobjectAnyAttachment) {
		// The conversion is made for the same builder that is handed to the helper, which keeps
		// both tied to the one attachment under construction.
		ToEntityValueConversion conversion = conversions.forEntity(builder);

		if (sobjectAnyAttachment instanceof SalesforceAttachmentObject) {
			return SalesforceAttachmentToAttachmentEntityConverter.convertAttachment(conversion,
					(SalesforceAttachmentObject) sobjectAnyAttachment, builder).create();
		} else if (sobjectAnyAttachment instanceof SalesforceFileObject) {
			return SalesforceFileToAttachmentEntityConverter.convertAttachment(conversion,
					(SalesforceFileObject) sobjectAnyAttachment, builder, repository).create();
		} else {
			// Any other subtype is rejected, with a message naming the two accepted simple class
			// names along with the given object and its class.
			throw new IllegalArgumentException(MessageFormat.format(
					"Can only convert Salesforce objects of type {0} and {1} to attachments. "
							+ "Was given object {2} of type {3}.", SalesforceAttachmentObject.class.getSimpleName(),
					SalesforceFileObject.class.getSimpleName(), sobjectAnyAttachment, sobjectAnyAttachment.getClass()
							.getSimpleName()));
		}

	}

}
