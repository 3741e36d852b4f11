/*
 * Downloads attachment content from Remedy over SOAP. The synthetic attachment id is split into a
 * work info id and an attachment number, and the full work info is queried from the parent type's
 * work info service. The matching WorkInfoAttachment{n}Data field is then found, and its Base64
 * text is decoded into the content sink.
 */
package com.selvovo.connector.bmc.remedy.attachment;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.AuthenticationInfoHeader;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactRepository repository;

	@SuppressWarnings("unchecked")
	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
		RemedySoapType type = RemedySoapType.getType(artifactHandle);
		String id = attachment.getAttributeChecked(AttachmentFields.ID);
		// String.split takes a regular expression, but :: has no metacharacters, so 000123::2
		// splits into 000123 and 2.
		String[] idSplit = id.split(RemedyAttachmentConverter.ATTACHMENT_ID_SEPARATOR);
		// An id with no separator, with extra separators, or with a trailing separator fails here
		// with IllegalStateException. For example, abc:: splits to one element because split drops
		// trailing empty strings.
		Preconditions.checkState(idSplit.length == 2,
				"Attachment ID '%s' does not have expected format of '[workInfoId]::[attachmentNumber]'", id);

		// Only the work info id goes to Remedy, and the attachment number is used locally to pick
		// the data field.
		SoapResponse<? extends AbstractQueryResponse> response = fetchFullWorkInfo(idSplit[0], type);
		String content = getAttachmentContent(response.getBody(), idSplit[1]);
		sinkContent(content, contentSink);
	}

	/**
	 * Pulls the full work info response directly from the Work Info service.
	 */
	private SoapResponse<? extends AbstractQueryResponse> fetchFullWorkInfo(String workInfoId,
			RemedySoapType artifactType) {
		// Endpoint, SOAP action, response class and request body all come from the parent
		// artifact's type, so each Remedy type queries its own work info service. The
		// authentication header is built from the injected repository.
		SoapRequest call = soapClient.createCall(RemedyUrl.urlForSoap(repository, artifactType.soapWorkInfoService()));
		call.soapHeader(new AuthenticationInfoHeader(repository));
		call.soapAction(artifactType.workInfoQuerying().soapAction());

		return call.execute(artifactType.workInfoQuerying().responseClass(),
				artifactType.workInfoQuerying().request(workInfoId));
	}

	@Nullable
	private String getAttachmentContent(AbstractQueryResponse workInfo, String attachmentNumber) {
		// The number is still the string taken from the id, so 2 gives WorkInfoAttachment2Data.
		String dataFieldName = MessageFormat.format("WorkInfoAttachment{0}Data", attachmentNumber);
		for (RemedyField field : workInfo.getFields()) {
			if (dataFieldName.equals(field.getName())) {
				return field.getValue();
			}
		}
		// A missing data field throws instead of returning null. Null can come back only as the
		// value of a field that was found, and sinkContent accepts that.
		throw new IllegalStateException(MessageFormat.format("Attachment content ({0}) could not be found on work info.", dataFieldName));
	}

	private void sinkContent(@Nullable String content, ContentSink sink) throws IOException {
		// The sink is opened and closed even when content is null or empty, so an empty attachment
		// produces empty output rather than an error.
		OutputStream out = sink.openStream();
		try {
			// Guava's Base64 decoder rejects whitespace such as line breaks, so that check must
			// come after stripping it.
			if (!Strings.isNullOrEmpty(content)) {
				// Remove whitespace before Base64 decoding
				out.write(BaseEncoding.base64().decode(CharMatcher.whitespace().removeFrom(content)));
			}
		} finally {
			out.close();
		}

	}

}
