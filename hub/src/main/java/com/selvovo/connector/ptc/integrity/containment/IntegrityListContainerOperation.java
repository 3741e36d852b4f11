/*
 * Lists the documents that can serve as containers for items of the current type by querying the
 * server through the SOAP client. When listContainers gets a null parent, listRootFolders builds a
 * query from the context's project and from the document types allowed by the References field
 * metadata. It sends that query and turns each returned item into a container link. A non-null
 * parent only triggers an existence lookup of its work item and yields an empty list. The injected
 * fields must be set before listContainers runs, while both retrievers are built in the
 * constructor.
 */
package com.selvovo.connector.ptc.integrity.containment;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.convert.values.IntegrityContainerLinkCreator;
import com.selvovo.connector.ptc.integrity.crud.IntegrityWorkItemParser;
import com.selvovo.connector.ptc.integrity.crud.IntegrityWorkItemRetriever;
import com.selvovo.connector.ptc.integrity.model.IntegrityItemField;
import com.selvovo.connector.ptc.integrity.model.IntegrityQueryItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityQuerySearchRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityQuerySearchResponse;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;
import com.selvovo.connector.ptc.integrity.search.IntegrityCommonQueryBuilder;
import com.selvovo.connector.ptc.integrity.search.IntegrityFieldMetadataRetriever;
import com.selvovo.connector.ptc.integrity.search.IntegrityQueryRequestBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the documents that may contain items of the current type within the current project.
 */
public class IntegrityListContainerOperation extends ListContainerOperation {

	/**
	 * Passed to every request builder and retriever call, so each server request targets this
	 * repository.
	 */
	@Inject
	private ArtifactRepository repository;
	@Inject
	private SoapClient soapClient;
	@Inject
	private Conversions conversions;
	/**
	 * Read anew on every call, so the localized names for summary, references, project and the
	 * query filters follow the state current at that moment.
	 */
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	/**
	 * Created once per instance and reused; each call receives the SOAP client and repository as
	 * arguments instead of the retrievers holding them.
	 */
	private final IntegrityWorkItemRetriever workItemRetriever;
	private final IntegrityFieldMetadataRetriever fieldMetadataRetriever;

	public IntegrityListContainerOperation() {
		this.workItemRetriever = new IntegrityWorkItemRetriever();
		this.fieldMetadataRetriever = new IntegrityFieldMetadataRetriever();
	}

	@Override
	@Nullable
	protected List<ContainerLink> listContainers(final Field<?> pathField, @Nullable final ContainerLink parent) {
		// A null parent asks for the root, which holds all candidate documents.
		if (parent == null) {
			return listRootFolders();
		}
		// Documents have no sub-containers, so a parent is only checked to exist on the server and
		// an empty list is returned.
		validateParent(parent);
		return ImmutableList.of();
	}

	private void validateParent(final ContainerLink parent) {
		ArtifactHandle target = parent.getTarget();
		Long id;
		// Fails with a clear message when the parent has no handle or the handle has no id.
		id = Preconditions.checkNotNull(target, "The artifact handle of the parent container link is null")
				.getAttribute(IntegrityFieldTemplates.ID_TEMPLATE);
		// The returned work item is discarded. The call matters only for whether it completes, and
		// any exception it throws escapes listContainers before the empty list is returned.
		workItemRetriever.requestWorkItem(soapClient, repository, Preconditions.checkNotNull(id,
				"The id of the artifact handle for the parent container link is null"));
	}

	private List<ContainerLink> listRootFolders() {
		ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);
		String query = createQuery(type);
		// The summary field is requested so each result carries the text that getContainerLabel
		// later reads under the same localized name.
		IntegrityQuerySearchRequest request = new IntegrityQueryRequestBuilder(repository, query)
				.showField(getSummaryFieldName()).create();
		return requestContainers(request);
	}

	private String createQuery(final ValueWithLabel type) {
		ValueWithLabel project = getContext().getAttributeChecked(ArtifactFields.PROJECT);
		// The allowed document types come from the References field metadata, so the query only
		// returns documents that items of this type can reference.
		List<String> associatedDocumentTypes = getAssociatedDocumentTypes(type);
		// The builder is created from the current repository state, so the project and type
		// filters use that state's naming.
		IntegrityCommonQueryBuilder queryBuilder = new IntegrityCommonQueryBuilder(repositoryStateProvider.get());
		String projectFilter = queryBuilder.projectFilter(project);
		String typeFilter = queryBuilder.typeFilter(associatedDocumentTypes);
		// The project filter and the allowed-types filter are merged into the single query string
		// sent by listRootFolders.
		return queryBuilder.conjunctionOf(projectFilter, typeFilter);
	}

	private List<String> getAssociatedDocumentTypes(final ValueWithLabel type) {
		IntegrityWorkItem referencesFieldMetadata = getReferencesFieldMetadata();
		return IntegrityWorkItemParser.getAllowedToTypes(referencesFieldMetadata, type);
	}

	private IntegrityWorkItem getReferencesFieldMetadata() {
		// The field is looked up by its localized References name, so that name must match the
		// server's field name in the current state.
		return fieldMetadataRetriever.fetchFieldMetadata(soapClient, repository,
				IntegrityLocalizedFieldNames.references(repositoryStateProvider.get()));
	}

	private List<ContainerLink> requestContainers(final IntegrityQuerySearchRequest request) {
		IntegrityContainerLinkCreator containerLinkCreator = new IntegrityContainerLinkCreator(conversions);
		// Items are mapped in the order the server returns them. Only items whose id is null are
		// removed.
		IntegrityQuerySearchResponse response = soapClient.doCall("10/2/Integrity/",
				IntegrityQuerySearchResponse.class, request);
		return response.getItems().stream()
				.map(item -> toContainerLink(containerLinkCreator, item))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	@Nullable
	private ContainerLink toContainerLink(final IntegrityContainerLinkCreator containerLinkCreator,
			final IntegrityQueryItem item) {
		String id = item.getItemId();
		// Items without an id cannot be linked and are dropped by the caller's null filter.
		if (id == null) {
			return null;
		}
		// A fresh link builder and handle builder are supplied for each item, and the label passed
		// may be null.
		return containerLinkCreator.toContainerLink(id, getContainerLabel(item), newContainerLinkBuilder(),
				newHandleBuilder());
	}

	@Nullable
	private String getContainerLabel(final IntegrityQueryItem item) {
		Optional<IntegrityItemField> summary = item.getItemFieldByName(getSummaryFieldName());
		if (summary.isPresent()) {
			return summary.get().getText();
		}
		// A missing summary leaves the container without a label rather than failing.
		return null;
	}

	/**
	 * Both the query request and the label lookup call this method, so within one repository state
	 * they agree on the field name.
	 */
	private String getSummaryFieldName() {
		return IntegrityLocalizedFieldNames.summary(repositoryStateProvider.get());
	}
}
