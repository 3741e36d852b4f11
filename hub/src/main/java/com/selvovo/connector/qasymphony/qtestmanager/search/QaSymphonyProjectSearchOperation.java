/*
 * Shared base for the project searches: performSearch reads the project and type from the search
 * definition and hands them to the subclass's queryObjects. Subclasses use the helpers here to
 * load comments and attachments up front when the type supports them, to wrap the result visitor
 * in a page visitor, and to turn each qTest Manager object into a partial artifact. That artifact
 * carries project, type, parent id, id, formatted id, summary and a revision built from a model
 * object that bundles the item with its comments and attachments.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyModelObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyProperty;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySearchResult;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldBuilders;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonySchemaRetriever;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class QaSymphonyProjectSearchOperation extends SearchArtifactOperation {

	/**
	 * Package-visible so subclasses in this package can make authenticated REST calls and read
	 * schema scope state.
	 */
	@Inject
	QaSymphonyClientProvider clientProvider;

	@Inject
	ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	@Inject
	private Conversions conversions;

	@Override
	protected final void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		final ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		final ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

		queryObjects(project, type, visitor);
	}

	protected abstract void queryObjects(ValueWithLabel project, ValueWithLabel type, SearchResultVisitor visitor);

	/**
	 * When the type does not support attachments no request is made and the empty collection
	 * returns an empty list for every id.
	 */
	QaSymphonyAttachmentCollection fetchAttachments(ValueWithLabel type) {
		if (QaSymphonySchemaRetriever.supportsAttachments(type)) {
			return new QaSymphonyProjectAttachmentsRetriever(clientProvider.getTokenAuthenticatedClient()).retrieveAttachments();
		} else {
			return new QaSymphonyAttachmentCollection();
		}
	}

	/**
	 * When the type does not support comments no request is made and the empty collection returns
	 * an empty list for every id.
	 */
	QaSymphonyCommentCollection fetchComments(ValueWithLabel type) {
		if (QaSymphonySchemaRetriever.supportsComments(type)) {
			return new QaSymphonyProjectCommentsRetriever(clientProvider.getTokenAuthenticatedClient())
					.retrieveComments(type);
		} else {
			return new QaSymphonyCommentCollection();
		}
	}

	PageVisitor<QaSymphonySearchResult> getQaSymphonyPageVisitor(final SearchResultVisitor visitor, final ValueWithLabel project,
			final ValueWithLabel type, final @Nullable String summaryPropertyId,
			final QaSymphonyCommentCollection commentCollection,
			final QaSymphonyAttachmentCollection attachmentCollection,
			final Long parentId) {
		return new PageVisitor<QaSymphonySearchResult>() {
			@Override
			public void acceptResponse(QaSymphonySearchResult response) {
				// Items on each page are reversed; combined with paging from the last page to the
				// first, the visitor receives the whole result set in reverse of the API's order.
				Lists.reverse(response.getItems()).stream().forEach(item -> {
					// An item without an id fails the checkNotNull call with a
					// NullPointerException, which stops processing of that page.
					visitor.accept(
							buildPartialArtifact(
									item,
									project,
									type,
									summaryPropertyId,
									commentCollection.getComments(Preconditions.checkNotNull(item.getId())),
									attachmentCollection.getAttachments(Preconditions.checkNotNull(item.getId())),
									parentId));
				});
			}
		};
	}


	/**
	 * The builder gets three field definitions: revision, a summary field chosen by
	 * summaryPropertyId, and formatted id.
	 */
	PartialArtifactBuilder buildPartialArtifact(QaSymphonyObject item, ValueWithLabel project, ValueWithLabel type,
			@Nullable String summaryPropertyId, @Nullable List<QaSymphonyComment> comments,
			@Nullable List<QaSymphonyAttachment> attachments, Long parentId) {

		PartialArtifactBuilder builder = partialArtifactBuilder(
				QaSymphonyFieldBuilders.revision().create(),
				summaryField(summaryPropertyId),
				QaSymphonyFieldBuilders.formattedId().create());

		builder.setAttribute(ArtifactFields.PROJECT, project);
		builder.setAttribute(ArtifactFields.TYPE, type);
		// parentId is stored as given; callers with no parent pass
		// HANDLE_PARENT_ID_NOT_APPLICABLE.
		builder.setAttribute(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID, parentId);

		final QaSymphonyModelObject modelObject = QaSymphonyModelObject.builder(item).setComments(comments).setAttachments(attachments).build();

		final ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(item.getId()).applyTo(QaSymphonyFieldTemplates.ID);
		// For test logs the id as text fills both formatted id and summary, so id 42 gives "42"
		// for each; other types use the formatted id and the looked-up summary.
		if (QaSymphonyTypeIds.isTestLog(type.getId())) {
			conversion.convert(String.valueOf(item.getId())).applyTo(ArtifactFields.FORMATTED_ID);
			conversion.convert(String.valueOf(item.getId())).applyTo(ArtifactFields.SUMMARY);
		} else {
			conversion.convert(item.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);
			conversion.convert(getSummary(item, summaryPropertyId)).applyTo(ArtifactFields.SUMMARY);
		}
		// The revision is converted from the model object, which bundles the item with its
		// comments and attachments.
		conversion.convert(modelObject).applyTo(ArtifactFields.REVISION);

		return builder;
	}

	/**
	 * With no summary property the standard name field serves as summary; otherwise a string field
	 * of at most 300 characters, identified by the property id, maps to the summary.
	 */
	private Field<String> summaryField(@Nullable String summaryPropertyId) {
		if (summaryPropertyId == null) {
			return QaSymphonyFieldBuilders.name().create();
		} else {
			return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).maxLength(300)
					.identity(summaryPropertyId).create();
		}
	}

	@Nullable
	private String getSummary(QaSymphonyObject item, @Nullable String summaryPropertyId) {
		// Takes the first property whose id equals summaryPropertyId; a null summaryPropertyId
		// matches no property that has an id, so the item name is used.
		final Optional<QaSymphonyProperty> summaryProperty = item.getProperties().stream()
				.filter(property -> property.getId().equals(summaryPropertyId))
				.findFirst();

		if (summaryProperty.isPresent()) {
			return summaryProperty.get().getValue();
		}

		// If no summary property was found, fall back to the item name.
		return item.getName();
	}
}
