/*
 * Builds the comment creation schema for task artifacts: fixed submitter and view-access fields,
 * plus a content field whose summary length limit is read from the Remedy REST field definitions
 * retrieved for TMS:WorkInfo. The injected REST client and state provider must be set before
 * defineSchema runs. Each call queries the definitions again and builds a new content field.
 */
package com.selvovo.connector.bmc.remedy.comment;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.bmc.remedy.RemedyIsTaskType;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.schema.RemedyRestFieldRetriever;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(RemedyIsTaskType.class)
public class RemedyTaskCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<PersonHandle> CREATED_BY = RemedyCommentFields.CREATED_BY.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "WorkInfoSubmitter").create();
	public static final Field<Boolean> PRIVATE = RemedyCommentFields.PRIVATE.copy()
			.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "View Access").create();

	/**
	 * Fallback limit, used when no Summary field is found or when its max length is null, zero or
	 * negative.
	 */
	static final Long DEFAULT_MAX_SUMMARY_LENGTH = 100L;

	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context,
			Field<List<Comment>> commentsFieldWithDeletedComments) {
		List<Field<?>> schemaFields = new ArrayList<>();
		schemaFields.add(CREATED_BY);
		schemaFields.add(PRIVATE);
		schemaFields.add(constructContentField());
		return schemaFields;
	}

	private Field<RichText> constructContentField() {
		// Content is marked required regardless of the lookup. The summary max length property
		// carries the limit taken from the Summary definition, or the fallback.
		RichTextFieldBuilder contentField = RemedyCommentFields.CONTENT.copy()
				.property(RemedyFieldProperties.REMEDY_FIELD_NAME, "Notes").required();
		Optional<RemedyRestField> summaryDefinition = getSummaryFieldDefinition();
		contentField.property(RemedyFieldProperties.SUMMARY_FIELD_MAX_LENGTH,
				getMaxLength(summaryDefinition.orElse(null)));

		if (summaryDefinition.isPresent() && summaryDefinition.get().isRequired()) {
			contentField.required();
		}
		return contentField.create();
	}

	private Optional<RemedyRestField> getSummaryFieldDefinition() {
		List<RemedyRestField> commentFields = RemedyRestFieldRetriever.newInstance(restClient, stateProvider)
				.retrieveRestFields("TMS:WorkInfo");
		// Matches on the database name with the constant first, so a field with a null name is
		// skipped. If several fields match, the first in retrieval order wins, and no match yields
		// an empty Optional.
		return commentFields.stream().filter(field -> "Summary".equals(field.getFieldDatabaseName())).findFirst();
	}

	/**
	 * Example: a Summary definition with max length 255 returns 255L, while one with 0, a null
	 * length, or no definition at all returns 100L.
	 */
	private Long getMaxLength(@Nullable RemedyRestField summaryDefinition) {
		if (summaryDefinition != null) {
			Integer maxLength = summaryDefinition.getMaxLength();
			if (maxLength != null && maxLength > 0) {
				return maxLength.longValue();
			}
		}
		return DEFAULT_MAX_SUMMARY_LENGTH;
	}
}
