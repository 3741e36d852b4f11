/*
 * Shared, fully built Field constants for standard codeBeamer artifact properties, mostly created
 * from CodeBeamerFieldBuilders. ID, project and tracker come in read-only and writable pairs.
 * Static initialisation runs in textual order, so each tracker constant must stay below the
 * project constant it references through dependsOn. Because the reference is qualified, moving it
 * above would still compile but would pass null.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.List;

public class CodeBeamerFields {

	/**
	 * Both variants are required, labelled "ID" and reject whitespace; they differ only in
	 * readOnly().
	 */
	public static final Field<String> ID_READ_ONLY = CodeBeamerFieldBuilders.createFormattedIdFieldBuilder().readOnly().create();
	public static final Field<String> ID_WRITABLE = CodeBeamerFieldBuilders.createFormattedIdFieldBuilder().create();

	public static final Field<Revision> REVISION = CodeBeamerFieldBuilders.createRevisionFieldBuilder().create();

	public static final Field<URI> LOCATION = CodeBeamerFieldBuilders.createLocationFieldBuilder().create();

	public static final Field<ValueWithLabel> PROJECT_READ_ONLY = CodeBeamerFieldBuilders.createProjectBuilder().readOnly().create();

	public static final Field<ValueWithLabel> PROJECT_WRITABLE = CodeBeamerFieldBuilders.createProjectBuilder().create();

	/**
	 * Required is added here on top of the builder's settings, and each tracker variant depends on
	 * the project field with the same writability.
	 */
	public static final Field<ValueWithLabel> TRACKER_READ_ONLY =
			CodeBeamerFieldBuilders.createTrackerBuilder().readOnly().required().dependsOn( CodeBeamerFields.PROJECT_READ_ONLY).create();

	public static final Field<ValueWithLabel> TRACKER_WRITABLE =
			CodeBeamerFieldBuilders.createTrackerBuilder().required().dependsOn( CodeBeamerFields.PROJECT_WRITABLE).create();

	public static final Field<List<Comment>> COMMENTS = CodeBeamerFieldBuilders.createCommentFieldBuilder().create();

	public static final Field<List<Attachment>> ATTACHMENTS = CodeBeamerFieldBuilders.createAttachmentFieldBuilder().create();

	/**
	 * Built inline rather than through CodeBeamerFieldBuilders. Its identity has no "$" prefix,
	 * and it is read-only and multi-valued.
	 */
	public static final Field<List<ArtifactLink>> DOWNSTREAM_REFERENCES = Fields
			.newMultiValueArtifactLinkField()
			.identity("downstreamReferences")
			.label("Downstream References")
			.mapsTo( CodeBeamerFieldTemplates.DOWNSTREAM_REFERENCES)
			.readOnly().create();

	/**
	 * Both are marked volatile by their builders.
	 */
	public static final Field<ArtifactLink> PREDECESSOR = CodeBeamerFieldBuilders.createPredecessorFieldBuilder().create();

	public static final Field<ArtifactLink> SUCCESSOR = CodeBeamerFieldBuilders.createSuccessorFieldBuilder().create();

	private CodeBeamerFields() {
	}

}
