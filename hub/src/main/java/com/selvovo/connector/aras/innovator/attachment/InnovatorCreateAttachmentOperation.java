/*
 * Saves an attachment in two phases: the content is stored in the Innovator vault as a new File
 * item, and that file is then linked to the artifact through a relationship. The file phase gets a
 * new id from the SOAP service, opens a vault transaction, streams the bytes and commits with a
 * multipart batch that creates the File record. Each vault call uses a REST client built from a
 * copy of the repository whose location is replaced by the vault URL held in RepositoryState.
 * RepositoryState must also hold the vault id, or the commit throws a ConnectorException.
 */
package com.selvovo.connector.aras.innovator.attachment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.RestClientFactory;
import com.selvovo.artifacts.rest.data.StreamingPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.aras.innovator.crud.InnovatorItemIdentityFetcher;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorSoapItem;
import com.selvovo.connector.aras.innovator.model.InnovatorSoapResult;
import com.selvovo.connector.aras.innovator.repository.InnovatorRetrieveRepositoryStateOperation;
import com.selvovo.connector.aras.innovator.rest.InnovatorAttachmentRequestProcessor;
import com.selvovo.connector.aras.innovator.rest.InnovatorAttachmentResponseProcessor;
import com.selvovo.connector.aras.innovator.rest.InnovatorRequestProcessor;
import com.selvovo.connector.aras.innovator.rest.InnovatorResponseProcessor;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * There are several steps needed to save an attachment.
 */
public class InnovatorCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private RestClient restClient;

	@Inject
	private RestClientFactory restClientFactory;

	@Inject
	private SoapClient soapClient;

	@Inject
	private RepositoryState repositoryState;

	/**
	 * Order matters: the File item must exist before the relationship that points to it can be
	 * posted. A failure in the first step propagates, so the artifact is never linked.
	 */
	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException {
		// Step 1: Create File
		String fileId = createFile(attachment, source);

		// Now add the file to the created item
		associateFileToArtifact(artifactHandle, fileId);
	}

	private String createFile(Attachment attachment, ContentSource source) {
		// The id is generated first because the upload URL, the batch boundary and the File JSON
		// all embed it. The transaction id ties the upload to the commit.
		String fileId = retrieveFileId();
		String transactionId = beginTransaction();
		uploadFile(attachment, source, transactionId, fileId);
		commitTransaction(attachment, transactionId, fileId);
		return fileId;
	}

	private String retrieveFileId() {
		// Sends an empty InnovatorSoapItem and reads the generated id from the response body.
		return soapClient.createCall()
		// Generates the file id
				.soapAction("generateNewGUIDEx")
				.execute(InnovatorSoapResult.class, new InnovatorSoapItem()).getBody().getIdChecked();
	}

	private String beginTransaction() {
		// Retrieve a transaction id
		InnovatorItem innovatorItem = getVaultRestClient().doPost("/vault.BeginTransaction", InnovatorItem.class);
		// The vault answers with an item that carries the new transaction id as its transactionId
		// attribute.
		return innovatorItem.getAttributeAsStringChecked("transactionId");
	}

	private void uploadFile(Attachment attachment, ContentSource source, String transactionId, String fileId) {
		// The whole file goes in one request, so for a 1000-byte file Content-Range reads bytes
		// 0-999/1000. The body is streamed directly from the content source.
		getVaultRestClient().createPost("/vault.UploadFile?fileId=" + fileId, new Object[0])
				.httpHeader("Content-Type", "application/octet-stream")
				.httpHeader("Content-Disposition", "attachment; filename=\"" + attachment.getFilename() + "\"")
				.httpHeader("Content-Range",
						"bytes 0-" + Long.toString(getFilesize(attachment) - 1) + "/" + getFilesize(attachment))
				.httpHeader("transactionId", transactionId).execute(Void.class, StreamingPayload.create(source));
	}

	private String commitTransaction(Attachment attachment, String transactionId, String fileId) {
		// Adds attachment-specific request and response processors. The multipart boundary in the
		// header must equal the one buildFilePayload writes, which is batch_ followed by the file
		// id.
		return getVaultRestClient().with(new InnovatorAttachmentRequestProcessor(repository))
				.with(new InnovatorAttachmentResponseProcessor()).createPost("/vault.CommitTransaction")
				.httpHeader("transactionid", transactionId).httpHeader("Content-Type", "multipart/mixed; boundary=batch_" + fileId)
				.execute(String.class, buildFilePayload(attachment, fileId)).getPayload();
	}

	private RestClient getVaultRestClient() {
		// Create a new repository with the vault host.
		if (repositoryState.hasStateFor(InnovatorRetrieveRepositoryStateOperation.VAULT_URL)) {
			ArtifactRepository vaultRepository = repository
					.copy()
					.location(
							repositoryState
									.get(InnovatorRetrieveRepositoryStateOperation.VAULT_URL)).create();

			RestClientConfiguration configuration = restClientFactory.newClientConfiguration(vaultRepository)
					.setRequestProcessor(new InnovatorRequestProcessor(vaultRepository))
					.setResponseProcessor(new InnovatorResponseProcessor());

			// Create a new rest client with our custom repository
			return restClientFactory.newRestClient(configuration);
		} else {
			throw new ConnectorException("Unable to retrieve url for vault provided in repository settings");
		}
	}

	private String buildFilePayload(Attachment attachment, String fileId) {
		String delimiter = "\r\n";
		String boundary = "batch_" + fileId;

		// For a file id F, the body opens with --batch_F and holds one nested HTTP POST to the
		// normalized repository location plus /server/odata/File, carrying the File JSON. It
		// closes with --batch_F--, and every line ends in CRLF.
		return "--" + boundary + delimiter + "Content-Type: application/http" + delimiter + delimiter + "POST "
				+ repository.getNormalizedLocation() + "/server/odata/File HTTP/1.1" + delimiter
				+ "Content-Type: application/json" + delimiter + delimiter + buildFileItem(attachment, fileId)
				+ delimiter + "--" + boundary + "--";
	}

	private String buildFileItem(Attachment attachment, String fileId) {
		if (repositoryState.hasStateFor(InnovatorRetrieveRepositoryStateOperation.VAULT_ID)) {
			// The Located entry places version 1 of the file in the vault whose id RepositoryState
			// holds. Without that id no vault can be named, so an exception is thrown instead.
			List<Map<String, Object>> vaultItem = ImmutableList.of(ImmutableMap.<String, Object> of("file_version", 1L,
					"related_id", repositoryState.get(InnovatorRetrieveRepositoryStateOperation.VAULT_ID)));

			// ImmutableMap.of rejects null values, which is why the description defaults to an
			// empty string and the size comes from a checked getter.
			Map<String, Object> file = ImmutableMap.<String, Object> of("id", fileId, "filename",
					attachment.getFilename(), "file_size", getFilesize(attachment), "comments",
					getFileDescription(attachment), "Located", vaultItem);

			return new Gson().toJson(file);
		} else {
			throw new ConnectorException("Unable to retrieve id for vault provided in repository settings");
		}
	}

	private Long getFilesize(Attachment attachment) {
		return attachment.getAttributeChecked(AttachmentFields.SIZE);
	}

	private String getFileDescription(Attachment attachment) {
		String description = attachment.getAttribute(AttachmentFields.DESCRIPTION);
		return description != null ? description : "";
	}

	private void associateFileToArtifact(ArtifactHandle artifactHandle, String fileId) {
		// Posts a relationship item whose related_id is the new file id to the artifact's File
		// relationship collection. The artifact is addressed by its item id, which is looked up
		// from its config id.
		restClient.createPost("{#type}('{id}')/{#type}%20File", getItemId(artifactHandle))
				.execute(InnovatorItem.class, buildFileRelationship(fileId));

		// TODO delete file on errors
	}

	private String getItemId(ArtifactHandle artifactHandle) {
		return InnovatorItemIdentityFetcher.fetchItemId(restClient,
				artifactHandle.getAttributeChecked(InnovatorArtifactHandleSchema.CONFIG_ID));
	}

	private InnovatorItem buildFileRelationship(String fileId) {
		InnovatorItem item = new InnovatorItem();
		item.setAttribute("related_id", fileId);
		return item;
	}
}
