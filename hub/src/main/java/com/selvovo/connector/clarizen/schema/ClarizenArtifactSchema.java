/*
 * Defines the full artifact schema from the public constant fields declared here plus fields
 * fetched at run time from the remote metadata for the scope's type. defineSchema puts the
 * inherited static fields first and the dynamic ones after them. The dynamic list gains an
 * ancestor-program link for non-program types. It also gains a synthetic Timesheets worklog field
 * when the metadata contains a field with identity "Reportable". Only the dynamic lookup uses the
 * injected client, so it must be set before defineSchema runs.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class ClarizenArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RestClient client;

	public static final Field<List<Attachment>> ATTACHMENTS = ClarizenFields.ATTACHMENTS;
	public static final Field<List<Comment>> COMMENTS = ClarizenFields.COMMENTS;
	public static final Field<String> EXTERNAL_ID = ClarizenFields.EXTERNAL_ID;
	public static final Field<String> FORMATTED_ID = ClarizenFieldBuilders.formattedId().readOnly()
			.create();
	/**
	 * LOCATION accepts only http or https URLs, is read-only, and carries the synthetic flag like
	 * the type field.
	 */
	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION)
			.urlWithSchemes("http", "https").identity("$location").readOnly()
			.property(ClarizenFieldProperties.IS_SYNTHETIC, true).create();
	public static final Field<Date> MODIFIED = ClarizenFields.LAST_MODIFIED;
	public static final Field<Revision> REVISION = ClarizenFields.REVISION;
	public static final Field<ValueWithLabel> TYPE = ClarizenFieldBuilders.type()
			.readOnly().create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		ArrayList<Field<?>> fields = new ArrayList<>();

		fields.addAll(getStaticFields(scope)); // hard-coded or computed fields
		fields.addAll(getDynamicFields(scope)); // fields obtained at run-time

		return fields;
	}

	private List<Field<?>> getStaticFields(ArtifactSchemaScope scope) {
		return super.defineSchema(scope);
	}

	private List<Field<?>> getDynamicFields(ArtifactSchemaScope scope) {
		List<Field<?>> retrievedFields = ClarizenArtifactSchemaRetriever.retrieveFieldsForScope(client,
				ClarizenSchemaRetrievalType.ARTIFACT_SCHEMA, scope);

		if (ClarizenArtifactSchemaRetriever.needsAncestorProgramField(scope)) {
			retrievedFields.add(ClarizenArtifactSchemaRetriever.addAncestorProgramField(scope));
		}

		// This check runs after the ancestor link is added, and that link can never match because
		// its identity begins with "$ancestorProgramFor".
		if (supportsReportingTimesheets(retrievedFields)) {
			retrievedFields.add(getTimesheetsField());
		}

		return retrievedFields;
	}

	/**
	 * The match is exact and case-sensitive, so a field named "reportable" would not enable
	 * timesheets; an empty list yields false.
	 */
	private boolean supportsReportingTimesheets(List<Field<?>> retrievedFields) {
		return retrievedFields.stream().anyMatch(field -> field.getIdentity().equals("Reportable"));
	}

	private Field<List<Worklog>> getTimesheetsField() {
		return ClarizenFieldBuilders.workLogFieldBuilder().create();
	}

}
