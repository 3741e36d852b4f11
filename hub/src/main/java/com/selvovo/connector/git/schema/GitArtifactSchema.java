/*
 * Declares the fields of a Git artifact that carry commit data: object id, type, branches,
 * message, revision, location, formatted id, two dates and two people. Every field is read-only.
 * Most fields map onto either platform ArtifactFields or GitFieldTemplates, and each Fields
 * builder chain sets the mapping, identity, label and flags before create.
 */
package com.selvovo.connector.git.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class GitArtifactSchema extends DefineArtifactSchemaOperation {
	// TODO need to verify the uniqueness of ids

	public static final Field<String> OBJECT_ID = Fields.newStringField().mapsTo(GitFieldTemplates.OBJECT_ID).required()
			.readOnly().create();

	/**
	 * The type, object id and formatted id are the only required fields.
	 */
	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)
			.required().readOnly().create();

	public static final Field<List<ValueWithLabel>> BRANCHES = Fields.newMultiValueWithLabelField()
			.mapsTo(GitFieldTemplates.BRANCHES).readOnly().create();

	/**
	 * The short message maps to the platform summary, while the full message keeps its line breaks
	 * through withLineBreaks.
	 */
	public static final Field<String> SHORT_COMMIT_MESSAGE = Fields.newStringField().identity("short-commit-message")
			.label("Short Commit Message").mapsTo(ArtifactFields.SUMMARY).readOnly().create();

	public static final Field<String> COMMIT_MESSAGE = Fields.newStringField().mapsTo(GitFieldTemplates.COMMIT_MESSAGE)
			.readOnly().withLineBreaks().create();

	/**
	 * Revision has no mapping, identity or label set here.
	 */
	public static final Field<Revision> REVISION = Fields.newRevisionField().readOnly().create();

	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly().create();

	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).required()
			.readOnly().create();
	
	/**
	 * Committed maps to MODIFIED and Authored to CREATED, because in Git an amended or rebased
	 * commit keeps its author date but gets a new commit date.
	 */
	public static final Field<Date> COMMITTED = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).label("Committed").readOnly().create();
	
	public static final Field<Date> AUTHORED = Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED).label("Authored").readOnly().create();
	
	public static final Field<PersonHandle> AUTHOR = Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR).identity("author").label("Author").readOnly().create();
	
	/**
	 * Only the author maps to CREATOR. The committer has no platform mapping, so it can be reached
	 * only by its own identity.
	 */
	public static final Field<PersonHandle> COMMITTER = Fields.newPersonHandleField().identity("committer").label("Committer").readOnly().create();
	
}
