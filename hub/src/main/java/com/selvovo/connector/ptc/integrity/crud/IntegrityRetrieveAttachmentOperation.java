package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.base.Strings;
import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.ptc.integrity.IntegrityRepositorySchema;
import com.selvovo.connector.ptc.integrity.schema.IntegrityAttachmentSchema;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;
import com.selvovo.connector.ptc.integrity.soap.IntegrityAttachmentSerializer;
import com.selvovo.connector.ptc.integrity.soap.IntegrityAttachmentResponseProcessor;

import java.io.IOException;
import java.text.MessageFormat;

import javax.inject.Inject;

/**
 * Streams the content of one attachment of a work item. The request is a SOAP call sent as XML text through the
 * REST client; the reply carries the content either base64-encoded in an Attachment element or as a MIME part,
 * which IntegrityAttachmentResponseProcessor writes to the sink.
 */
public class IntegrityRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	private static final String SERVICE_PATH = "10/2/Integrity/";

	private static final String REQUEST = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:int=\"http://webservice.mks.com/10/2/Integrity\""
			+ " xmlns:sch=\"http://webservice.mks.com/10/2/Integrity/schema\">"
			+ "<soapenv:Body><int:getAttachment><arg0>"
			+ "<sch:Username>{0}</sch:Username><sch:Password>{1}</sch:Password>"
			+ "<sch:ItemId>{2}</sch:ItemId><sch:FieldName>{3}</sch:FieldName><sch:AttachmentName>{4}</sch:AttachmentName>"
			+ "</arg0></int:getAttachment></soapenv:Body></soapenv:Envelope>";

	@Inject
	private RestClient restClient;
	@Inject
	private ArtifactRepository repository;

	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
		// The item id, file name and content type come from the handle and attachment. A missing
		// content type becomes "", which the response processor receives.
		Long itemId = artifactHandle.getAttributeChecked(IntegrityFieldTemplates.ID_TEMPLATE);
		String fileName = attachment.getAttributeChecked(IntegrityAttachmentSchema.FILENAME);
		String mimeType = Strings.nullToEmpty(attachment.getAttribute(IntegrityAttachmentSchema.CONTENT_TYPE));
		String fieldName = repository.getAttribute(IntegrityFieldTemplates.ATTACHMENT_FIELD_ID);
		// The check happens before any request is sent, so a repository without an attachment
		// field fails without a server call.
		if (fieldName == null) {
			throw new AttachmentNotFoundException("No attachment field is configured for the repository");
		}

		RestRequest request = restClient.with(new IntegrityAttachmentResponseProcessor(mimeType))
				.createPost(SERVICE_PATH);
		// SOAP 1.1 requests carry a SOAPAction header, which the REST client does not add by
		// itself.
		request.httpHeader("SOAPAction", "");
		request.setEntity(new IntegrityAttachmentSerializer().serialize(createRequest(itemId, fieldName, fileName)));
		// The reply is streamed into the sink, not buffered, so large attachments do not have to
		// fit in memory.
		request.executeStreamInto(contentSink);
	}

	private String createRequest(Long itemId, String fieldName, String fileName) {
		// Values are escaped because MessageFormat inserts them raw into XML. A password holding
		// "<" or "&" would otherwise break the envelope.
		Escaper escaper = XmlEscapers.xmlContentEscaper();
		// The pattern must stay free of single quotes, which MessageFormat treats as quoting.
		return MessageFormat.format(REQUEST,
				escaper.escape(Strings.nullToEmpty(repository.getAttribute(IntegrityRepositorySchema.USERNAME))),
				escaper.escape(Strings.nullToEmpty(repository.getAttribute(IntegrityRepositorySchema.PASSWORD))),
				String.valueOf(itemId), escaper.escape(fieldName), escaper.escape(fileName));
	}
}
