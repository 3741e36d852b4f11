/*
 * Fetches one QaComplete item over REST and turns it into an artifact. retrieveArtifact reads
 * project, type and item id from the handle and fetches the item with one GET. createWorkingCopy
 * then copies each schema field through a single conversion bound to the working copy, and adds
 * revision, location, id and formatted id. Files, comments and linked items each come from their
 * own paged request, made only when the field profile asks for that field. Null values are never
 * applied, and the field-based apply also drops empty lists.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteArtifactType;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteFile;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteLinkedItem;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse.QaCompleteFilesResponse;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse.QaCompleteLinkedItemResponse;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse.QaCompleteNotesResponse;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteNote;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteRetrieveArtifact;
import com.selvovo.connector.smartbear.qacomplete.options.QaCompletePaginationStrategy;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteRepositoryVersionUtil;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieve a QaComplete Artifact as a Tasktop Artifact
 */
public class QaCompleteRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactFieldProfile artifactFieldProfile;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private Conversions conversions;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	/**
	 * Builds every REST path used below; this one instance is reused for all calls.
	 */
	private final QaCompleteUrl qaCompleteUrl = new QaCompleteUrl();

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		ValueWithLabel project = handle.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);
		Long itemId = handle.getAttributeChecked(QaCompleteFieldTemplates.ID);

		// Only the item itself is fetched here; its files, comments and linked items need their
		// own paged requests in createWorkingCopy.
		String url = qaCompleteUrl.forArtifact(project.getId(), type.getId(), itemId);
		QaCompleteRetrieveArtifact qaCompleteArtifact = restClient.doGet(url, QaCompleteRetrieveArtifact.class);
		
		ArtifactWorkingCopy workingCopy = createWorkingCopy(project, type, qaCompleteArtifact);
		return workingCopy.toArtifact();
	}

	private ArtifactWorkingCopy createWorkingCopy(ValueWithLabel project, ValueWithLabel type,
			QaCompleteRetrieveArtifact qaCompleteArtifact) {
		ArtifactSchemaScope scope = newArtifactSchemaScope(project, type);
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
		// One conversion, bound to this working copy, is shared by every apply call below.
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

		// Each schema field is looked up in the response by its identity; a null value or an empty
		// list is dropped by apply, leaving the field unset.
		for (Field<?> field : workingCopy.getSchema().getFields()) {
			apply(conversion, field, qaCompleteArtifact.getAttribute(field.getIdentity()));
		}

		Long artifactId = qaCompleteArtifact.getId();
		String projectId = project.getId();
		String typeId = type.getId();
		// The update date serves as the revision; this overload writes the value only if the
		// schema has the field.
		apply(conversion, workingCopy, ArtifactFields.REVISION, qaCompleteArtifact.getDateUpdated());
		// The location is built from the same project, type and artifact ids used to fetch the
		// item.
		apply(conversion, workingCopy, ArtifactFields.LOCATION,
				new QaCompleteArtifactLocationBuilder(repository).buildUrlForArtifact(projectId,
						typeId, artifactId));

		apply(conversion, workingCopy, QaCompleteFieldTemplates.ID, artifactId);
		apply(conversion, workingCopy, ArtifactFields.FORMATTED_ID, qaCompleteArtifact.getFormattedId());
		// Web links and attachments go through the field-based apply, which does not check the
		// schema.
		handleAttachmentsAndWeblinks(projectId, typeId, artifactId, conversion);
		// Don't fully retrieve comments unless we have to.
		handleComments(projectId, typeId, artifactId, conversion, workingCopy);
		handleLinkedItems(projectId, typeId, artifactId, conversion);

		return workingCopy;
	}

	private void handleAttachmentsAndWeblinks(String projectId, String typeId, Long artifactId,
			ToEntityValueConversion conversion) {
		// One files request feeds both fields, so it runs if either is wanted, and convertFiles
		// then applies both lists. For example, a profile that asks only for attachments still
		// gets web links set.
		if (artifactFieldProfile.shouldRetrieve(QaCompleteFieldBuilders.webLinks().create())
				|| artifactFieldProfile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			List<QaCompleteFile> files = getFiles(projectId, typeId, artifactId);
			convertFiles(conversion, files);
		}
	}

	private void handleComments(String projectId, String typeId, Long artifactId, ToEntityValueConversion conversion,
			ArtifactWorkingCopy workingCopy) {
		// Comments use the schema-checked apply, so they are dropped if the schema lacks a
		// comments field.
		if (artifactFieldProfile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			List<QaCompleteNote> comments = getComments(projectId, typeId, artifactId);
			apply(conversion, workingCopy, ArtifactFields.COMMENTS, comments);
		}
	}

	private void handleLinkedItems(String projectId, String typeId, Long artifactId,
			ToEntityValueConversion conversion) {
		Field<List<ArtifactLink>> linkedItemsField = QaCompleteFieldBuilders.linkedItems().create();
		// Linked items need both repository version support and the profile; items whose entity
		// code maps to no QaCompleteArtifactType are filtered out before conversion.
		if (QaCompleteRepositoryVersionUtil.isLinkedItemsSupported(repositoryStateProvider)
				&& artifactFieldProfile.shouldRetrieve(linkedItemsField)) {
			List<QaCompleteLinkedItem> supportedLinkedItems = getLinkedItems(projectId, typeId, artifactId).stream()
					.filter(linkedItemTypeIsSupported()).collect(Collectors.toList());
			apply(conversion, linkedItemsField, supportedLinkedItems);
		}
	}

	/**
	 * The pagination strategy gives the first page path, and doGetPaged then follows it page by
	 * page, collecting each page's getResults into one list.
	 */
	private List<QaCompleteFile> getFiles(String projectId, String typeId, Long itemId) {
		String filesUrl = qaCompleteUrl.forAttachments(projectId, typeId, itemId);
		QaCompletePaginationStrategy<QaCompleteFilesResponse> paginationStrategy = new QaCompletePaginationStrategy<>(
				filesUrl);
		return restClient.doGetPaged(paginationStrategy.getFirstPagePath(), QaCompleteFilesResponse.class,
				paginationStrategy, QaCompleteListResponse::getResults);
	}
	
	/**
	 * Same paging pattern as getFiles, on the comments path.
	 */
	private List<QaCompleteNote> getComments(String projectId, String typeId, Long itemId) {
		String commentsUrl = qaCompleteUrl.forComments(projectId, typeId, itemId);
		QaCompletePaginationStrategy<QaCompleteNotesResponse> paginationStrategy = new QaCompletePaginationStrategy<>(
				commentsUrl);
		return restClient.doGetPaged(paginationStrategy.getFirstPagePath(), QaCompleteNotesResponse.class,
				paginationStrategy, QaCompleteListResponse::getResults);
	}

	/**
	 * Same paging pattern as getFiles, on the linked items path.
	 */
	private List<QaCompleteLinkedItem> getLinkedItems(String projectId, String typeId, Long itemId) {
		String linkedItemsUrl = qaCompleteUrl.forLinkedItems(projectId, typeId, itemId);
		QaCompletePaginationStrategy<QaCompleteLinkedItemResponse> paginationStrategy = new QaCompletePaginationStrategy<>(
				linkedItemsUrl);
		return restClient.doGetPaged(paginationStrategy.getFirstPagePath(), QaCompleteLinkedItemResponse.class,
				paginationStrategy, QaCompleteListResponse::getResults);
	}

	private void convertFiles(ToEntityValueConversion conversion, List<QaCompleteFile> files) {
		// partitioningBy always puts both TRUE and FALSE keys in the map, so neither get below
		// returns null, even when files is empty; empty lists are then skipped by apply.
		Map<Boolean, List<QaCompleteFile>> partitionedFiles = files.stream().collect(
				Collectors.partitioningBy(this::isWeblink));

		List<QaCompleteFile> weblinks = partitionedFiles.get(Boolean.TRUE);
		apply(conversion, QaCompleteFieldBuilders.webLinks().create(), weblinks);

		List<QaCompleteFile> attachments = partitionedFiles.get(Boolean.FALSE);
		apply(conversion, QaCompleteFieldBuilders.attachments().create(), attachments);
	}

	private boolean isWeblink(QaCompleteFile file) {
		String fileName = file.getFileName();
		if (fileName == null) {
			return false;
		}

		return fileName.startsWith("https://") || fileName.startsWith("http://");
	}

	/**
	 * The scope carries this item's project and type, so the working copy's schema matches the
	 * fetched item.
	 */
	private ArtifactSchemaScope newArtifactSchemaScope(ValueWithLabel project, ValueWithLabel type) {
		ArtifactSchemaScope scope = super.newArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.PROJECT, project);
		scope.setAttribute(ArtifactFields.TYPE, type);
		return scope;
	}

	private Predicate<QaCompleteLinkedItem> linkedItemTypeIsSupported() {
		// Entity codes for which valueOfEntityCode returns null are treated as unsupported link
		// targets.
		return item -> QaCompleteArtifactType.valueOfEntityCode(item.getLinkedEntityCode()) != null;
	}
	
	/**
	 * Used for fields that only some schemas define: it skips a field missing from the schema and
	 * a null value, but still applies empty lists.
	 */
	private void apply(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy,
			FieldTemplate<?> fieldTemplate, @Nullable Object value) {
		if (!workingCopy.getSchema().hasField(fieldTemplate) || value == null) {
			return;
		}

		conversion.convert(value).applyTo(fieldTemplate);
	}

	private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object value) {
		if (value == null) {
			return;
		}
		// An empty list is skipped just like null, so an item with no files or links leaves those
		// fields unset.
		if (isEmptyList(value)) {
			return;
		}
		conversion.convert(value).applyTo(field);
	}

	private boolean isEmptyList(Object value) {
		// The raw List check matches any list type; values that are not lists always pass through.
		return value instanceof List && ((List) value).size() == 0;
	}
}
