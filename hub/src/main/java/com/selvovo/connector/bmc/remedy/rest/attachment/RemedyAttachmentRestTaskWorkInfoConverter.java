/*
 * Fills the attachment part of a new task work info entry. The full FILENAME goes into the
 * attachment filename. The summary filename is cut to a maximum length read from the schema-scope
 * state supplied by the injected provider, or to 100 when that state holds no value.
 */
package com.selvovo.connector.bmc.remedy.rest.attachment;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeState;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestNewTaskWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyAbstractRestNewTaskWorkInfoConverter;
import com.selvovo.connector.bmc.remedy.schema.RemedyRetrieveArtifactSchemaScopeStateOperation;

public class RemedyAttachmentRestTaskWorkInfoConverter extends RemedyAbstractRestNewTaskWorkInfoConverter<Attachment> {

	/**
	 * Queried on every truncation, so the current schema-scope state is used rather than a value
	 * captured at construction.
	 */
	private final ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	public RemedyAttachmentRestTaskWorkInfoConverter(RestClient restClient,
			ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider, ArtifactService artifactService,
			Conversions conversions) {
		super(restClient, artifactService, conversions);
		this.artifactSchemaScopeStateProvider = artifactSchemaScopeStateProvider;
	}

	@Override
	protected void setEntityTypeSpecificValues(RemedyRestNewTaskWorkInfo aEntry, ToModelValueConversion aConversion,
			Attachment aFromEntity) {
		// A missing filename throws NullPointerException before anything is set on the entry.
		String filename = Preconditions.checkNotNull(aConversion.convertValueOf(AttachmentFields.FILENAME).to(
				String.class));
		aEntry.setAttachmentFilename(filename);
		String truncatedFilename = truncateToMaxLength(filename);

		aEntry.setSummaryFilename(truncatedFilename);
	}

	/**
	 * Example: with no stored maximum the limit is 100, so a 130-character name becomes its first
	 * 100 characters, while a 40-character name is returned unchanged.
	 */
	private String truncateToMaxLength(String filename) {
		ArtifactSchemaScopeState repositoryState = artifactSchemaScopeStateProvider.get();
		int maxLength = repositoryState.hasStateFor(RemedyRetrieveArtifactSchemaScopeStateOperation.TASK_WORKINFO_SUMMARY_MAXLENGTH) ? repositoryState
				.get(RemedyRetrieveArtifactSchemaScopeStateOperation.TASK_WORKINFO_SUMMARY_MAXLENGTH).intValue()
				: 100;
		if (filename.length() > maxLength) {
			return filename.substring(0, maxLength);
		} else {
			return filename;
		}
	}
}
