/*
 * Builds the list of schema fields for one QA Complete project and artifact type, both read from
 * the scope when the retriever is constructed. retrieveFields first pulls the type's field
 * metadata through paged GET requests and converts each supported entry into a field. It then
 * appends a fixed set of standard fields, chosen by whether the schema is for creation. The
 * standard artifact set contains the creation set plus further fields, some of which depend on the
 * type id and on repository state.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteArtifactType;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.convert.fields.QaCompleteFieldConverter;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse.QaCompleteMetadataResponse;
import com.selvovo.connector.smartbear.qacomplete.options.QaCompletePaginationStrategy;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteRepositoryVersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Retrieves the artifact schema based on QA complete
 */
public class QaCompleteSchemaRetriever {
	private final RestClient client;
	private final String projectId;
	private final String typeId;
	private final RepositoryStateProvider repositoryStateProvider;
	/**
	 * Attribute name under which a retrieved artifact carries its title; the search operations
	 * read the summary from this attribute.
	 */
	public static final String FIELD_NAME_TITLE = "Title";

	/**
	 * Construct a new object to retrieve metadata for the project and type of the supplied scope
	 * 
	 * @param client
	 *            {@link RestClient} object
	 * @param scope
	 *            {@link ArtifactSchemaScope} object
	 */
	public QaCompleteSchemaRetriever(final RestClient client, final ArtifactSchemaScope scope,
			RepositoryStateProvider repositoryStateProvider) {
		this.client = client;
		// getAttributeChecked is called for both project and type, so the scope must carry both
		// before a retriever can be built; only their ids are kept.
		projectId = scope.getAttributeChecked(ArtifactFields.PROJECT).getId();
		typeId = scope.getAttributeChecked(ArtifactFields.TYPE).getId();
		this.repositoryStateProvider = repositoryStateProvider;
	}

	/**
	 * Perform the actual conversion from the metadata to fields.
	 * 
	 * @param creation
	 *            true if we are defining a schema for creation
	 * @return a list of fields defining the schema.
	 */
	public List<Field<?>> retrieveFields(boolean creation) {
		// The list comes from a fresh ArrayList built in retrieveMetadataFields, so the standard
		// fields can be appended in place. Metadata fields come first, and the standard fields are
		// added after them unchanged.
		List<Field<?>> fieldsFromMetadata = retrieveMetadataFields();
		if (creation) {
			fieldsFromMetadata.addAll(getStandardCreationSchemaFields());
		} else {
			fieldsFromMetadata.addAll(getStandardArtifactSchemaFields());
		}
		return fieldsFromMetadata;
	}

	/**
	 * Retrieve fields from QA Complete metadata endpoint
	 */
	private List<Field<?>> retrieveMetadataFields() {
		// The metadata URL is paged through QaCompletePaginationStrategy; doGetPaged starts at the
		// strategy's first page path and collects the page responses into a list.
		String url = new QaCompleteUrl().forMetadata(projectId, typeId);
		QaCompletePaginationStrategy<QaCompleteMetadataResponse> paginationStrategy = new QaCompletePaginationStrategy<>(
				url);

		List<QaCompleteMetadataResponse> metadataResponses = client.doGetPaged(paginationStrategy.getFirstPagePath(),
				QaCompleteListResponse.QaCompleteMetadataResponse.class, paginationStrategy);

		List<Field<?>> fields = new ArrayList<>();

		// Repository state is fetched once, before the loop, and shared by every conversion below
		// rather than looked up per entry.
		RepositoryState repositoryState = repositoryStateProvider.get();
		for (QaCompleteMetadataResponse response : metadataResponses) {
			// Unsupported metadata entries are skipped, and a null converter result also drops an
			// entry, so the field list can be shorter than the metadata results.
			fields.addAll(response.getResults().stream()
					.filter(metadataEntry -> QaCompleteFieldConverter.isSupported(metadataEntry))
					.map(metadataEntry -> QaCompleteFieldConverter.convert(metadataEntry, repositoryState, typeId))
					.filter(Objects::nonNull).collect(Collectors.toList()));
		}
		return fields;
	}

	/**
	 * Project and type are read-only here because the scope already fixes them; assignee stays
	 * editable.
	 */
	private List<Field<?>> getStandardCreationSchemaFields() {
		List<Field<?>> schemaFields = new ArrayList<Field<?>>();
		schemaFields.add(QaCompleteFieldBuilders.project().readOnly().create());
		schemaFields.add(QaCompleteFieldBuilders.type().readOnly().create());
		schemaFields.add(QaCompleteFieldBuilders.assignee().create());
		return schemaFields;
	}

	/**
	 * Starts from the creation fields, so project, type and assignee appear in both schemas, then
	 * adds identity, revision, link, attachment, people and comment fields.
	 */
	private List<Field<?>> getStandardArtifactSchemaFields() {
		List<Field<?>> schemaFields = new ArrayList<Field<?>>();
		schemaFields.addAll(getStandardCreationSchemaFields());
		schemaFields.add(QaCompleteFieldBuilders.id().create());
		schemaFields.add(QaCompleteFieldBuilders.formattedId().readOnly().create());
		schemaFields.add(QaCompleteFieldBuilders.revision().create());
		schemaFields.add(QaCompleteFieldBuilders.uri().create());
		schemaFields.add(QaCompleteFieldBuilders.webLinks().create());
		schemaFields.add(QaCompleteFieldBuilders.attachments().create());
		schemaFields.add(QaCompleteFieldBuilders.owner().create());
		schemaFields.add(QaCompleteFieldBuilders.closer().create());
		schemaFields.add(QaCompleteFieldBuilders.resolver().create());
		schemaFields.add(QaCompleteFieldBuilders.updatedBy().create());
		schemaFields.add(QaCompleteFieldBuilders.comments().create());
		// Agile task types get no creator field; every other type does.
		if (!QaCompleteArtifactType.isAgileTask(typeId)) {
			schemaFields.add(QaCompleteFieldBuilders.creator().create());
		}
		// Linked items are offered only when the version check on the repository state provider
		// reports support for them.
		if (QaCompleteRepositoryVersionUtil.isLinkedItemsSupported(repositoryStateProvider)) {
			schemaFields.add(QaCompleteFieldBuilders.linkedItems().create());
		}
		return schemaFields;
	}

}
