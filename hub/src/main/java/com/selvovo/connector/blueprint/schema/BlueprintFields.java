/*
 * Declares the fixed field definitions shared by the Blueprint connector's schemas, each built
 * once through the Fields builder chain and kept as a constant. Most carry the standard-field
 * property and most are read-only. BlueprintSchemaRetriever puts PROJECT through COMMENTS, plus a
 * parent field it builds itself, into every artifact type's schema, and adds CONTENT only for some
 * types. The search fields and CONTAINMENT_PROJECT reuse the project, type and ID mappings, but
 * they are writable and have no standard-field flag.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintConstants;

import java.net.URI;
import java.util.List;

public class BlueprintFields {

	/**
	 * Required and read-only, so an artifact's project is shown but cannot be edited through this
	 * field; TYPE and the parent field depend on it.
	 */
	public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.PROJECT).identity("$project")
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE).required().readOnly().create();
	/**
	 * Same mapping and identity as PROJECT, but writable and without the standard-field property.
	 */
	public static final Field<ValueWithLabel> CONTAINMENT_PROJECT = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.PROJECT).identity("$project").required().create();
	/**
	 * Depends on PROJECT, so the available type choices follow the chosen project.
	 */
	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)
			.identity("$type").dependsOn(PROJECT).property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.required().readOnly().create();
	/**
	 * Limited to 1 through Integer.MAX_VALUE (2147483647), so a valid ID always fits a 32-bit int
	 * even though it is held as a Long.
	 */
	public static final Field<Long> ID = Fields.newLongField().mapsTo(BlueprintFieldTemplates.ID).minValue(1L)
			.maxValue((long) Integer.MAX_VALUE).property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.required().readOnly().create();
	public static final Field<Revision> REVISION = Fields.<Revision>newRevisionField().identity("$revision")
			.mapsTo(ArtifactFields.REVISION).property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.required().readOnly().create();
	/**
	 * Unlike ID, VERSION has no minimum or maximum set.
	 */
	public static final Field<Long> VERSION = Fields.newLongField().mapsTo(BlueprintFieldTemplates.VERSION)
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE).required().readOnly().create();

	public static final Field<URI> LOCATION = Fields.newUriField().identity("$location")
			.mapsTo(ArtifactFields.LOCATION).property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.required().readOnly().create();

	// Search Fields
	public static final Field<ValueWithLabel> SEARCH_PROJECT = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.PROJECT).identity("$project").required().create();
	/**
	 * Depends on the read-only PROJECT field, as TYPE does, rather than on SEARCH_PROJECT.
	 */
	public static final Field<ValueWithLabel> SEARCH_TYPE = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.TYPE).identity("$type").dependsOn(PROJECT).required().create();
	/**
	 * A String mapped to the formatted ID, unlike the numeric ID field.
	 */
	public static final Field<String> SEARCH_ID = Fields.newStringField().identity("$formatted_id")
			.mapsTo(ArtifactFields.FORMATTED_ID).required().create();

	/**
	 * Tagged with the child-artifact semantics and read-only, so children are listed but not set
	 * here.
	 */
	public static final Field<List<ArtifactLink>> CHILDREN = Fields.newMultiValueArtifactLinkField()
			.identity("child-artifacts").label("Child Artifacts")
			.semantics(StandardFieldSemantics.CHILD_ARTIFACTS)
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE).readOnly().create();
	
	/**
	 * The trace-direction property gives the direction of each link list; document and reuse
	 * references are read-only, while the manual trace lists below are writable.
	 */
	public static final Field<List<ArtifactLink>> DOCUMENT_REF = Fields.newMultiValueArtifactLinkField()
			.identity("$document_references").label("Document References")
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.property(BlueprintConstants.PROPERTY_TRACE_DIRECTION, "To")
			.readOnly().create();

	public static final Field<List<ArtifactLink>> MANUAL_TRACES_FROM = Fields.newMultiValueArtifactLinkField()
			.mapsTo(BlueprintFieldTemplates.MANUAL_TRACES_FROM)
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.property(BlueprintConstants.PROPERTY_TRACE_DIRECTION, "From").create();

	public static final Field<List<ArtifactLink>> MANUAL_TRACES_TO = Fields.newMultiValueArtifactLinkField()
			.mapsTo(BlueprintFieldTemplates.MANUAL_TRACES_TO)
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.property(BlueprintConstants.PROPERTY_TRACE_DIRECTION, "To").create();

	public static final Field<List<ArtifactLink>> REUSE_TRACES_FROM = Fields.newMultiValueArtifactLinkField()
			.identity("$reuse_traces_from").label("Reuse Traces (From)")
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.property(BlueprintConstants.PROPERTY_TRACE_DIRECTION, "From")
			.readOnly().create();

	public static final Field<List<ArtifactLink>> REUSE_TRACES_TO = Fields.newMultiValueArtifactLinkField()
			.identity("$reuse_traces_to").label("Reuse Traces (To)")
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.property(BlueprintConstants.PROPERTY_TRACE_DIRECTION, "To").readOnly()
			.create();

	/**
	 * Read-only and without a mapsTo target, unlike most other standard fields.
	 */
	public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField().readOnly()
			.identity("$attachments").property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE).create();

	/**
	 * Writable, so comments can be added through this field.
	 */
	public static final Field<List<Comment>> COMMENTS = Fields.<List<Comment>>newCommentsField()
			.mapsTo(ArtifactFields.COMMENTS).identity("$comments")
			.property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE).create();

	/**
	 * Uses the multi-line HTML media type and is added only for types accepted by
	 * BlueprintContentBaseTypePredicate.
	 */
	public static final Field<RichText> CONTENT = Fields.newRichTextField()
			.mediaType(BlueprintConstants.MEDIA_TYPE_BLUEPRINT_MULTI_LINE_HTML).identity("$content")
			.label("Content").readOnly().property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, Boolean.TRUE)
			.create();

	/**
	 * The private constructor keeps the class as a holder of constants only.
	 */
	private BlueprintFields() {
	}

}
