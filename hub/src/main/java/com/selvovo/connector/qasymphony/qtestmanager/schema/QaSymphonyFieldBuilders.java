/*
 * Shared factory of field builders for the QaSymphony schema classes. Each method returns a partly
 * configured builder that callers can refine further, for example with readOnly(), required() or
 * dependsOn(), before calling create(). The builders map fields either onto standard attributes
 * (ArtifactFields, CommentFields, PersonFields, AttachmentFields, TestManagementFields) or onto
 * the connector's own templates in QaSymphonyFieldTemplates.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import static com.selvovo.artifacts.spi.schema.Fields.newArtifactLinkField;
import static com.selvovo.artifacts.spi.schema.Fields.newAttachmentsField;
import static com.selvovo.artifacts.spi.schema.Fields.newContainerLinkField;
import static com.selvovo.artifacts.spi.schema.Fields.newDateField;
import static com.selvovo.artifacts.spi.schema.Fields.newLongField;
import static com.selvovo.artifacts.spi.schema.Fields.newRevisionField;
import static com.selvovo.artifacts.spi.schema.Fields.newRichTextField;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;
import static com.selvovo.artifacts.types.Dates.newDatesBuilder;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.AttachmentCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

public class QaSymphonyFieldBuilders {

	public static ValueWithLabelFieldBuilder project() {
		// Required, labelled project selector; readOnlyProject() and several schemas build on this
		// one.
		return newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).label("Project").required();
	}

	public static ValueWithLabelFieldBuilder type() {
		// No label is set here, and no dependency on the project; callers such as the scope schema
		// add that themselves.
		return newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required();
	}

	public static ValueWithLabelFieldBuilder readOnlyProject() {
		return project().readOnly();
	}

	public static ValueWithLabelFieldBuilder readOnlyType() {
		// On every call a new read-only project field is created to serve as the dependency; no
		// schema's PROJECT constant is reused.
		return type().readOnly().dependsOn(readOnlyProject().create());
	}

	public static StringFieldBuilder name() {
		// The name is stored in the artifact summary attribute, with 255 characters as the maximum
		// length.
		return newStringField().label("Name").maxLength(255).mapsTo(ArtifactFields.SUMMARY).required();
	}
	
	public static ContainerLinkFieldBuilder module() {
		// Links to a container whose TYPE attribute equals the MODULE type ID string; the MODULE
		// template ties this link to the standard parent-artifact field.
		return newContainerLinkField().mapsTo(QaSymphonyFieldTemplates.MODULE)
				.requiresTargetAttributeValue(ArtifactFields.TYPE, QaSymphonyTypeIds.MODULE.toString())
				.dependsOn(readOnlyProject().create());
	}

	public static final LongFieldBuilder id() {
		return newLongField().mapsTo(QaSymphonyFieldTemplates.ID).readOnly().required();
	}	
	
	public static final LongFieldBuilder parentTestRunId() {
		// A minimum of -1 admits QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE
		// for artifacts that have no parent test run, so -2 or lower is out of range.
		return newLongField().mapsTo(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID).readOnly().required().minValue(
				-1L);
	}
	
	public static DefaultFieldBuilder<Revision> revision() {
		return newRevisionField().readOnly();
	}

	public static StringFieldBuilder formattedId() {
		return newStringField().mapsTo(ArtifactFields.FORMATTED_ID).readOnly().required();
	}

	public static AttachmentCollectionFieldBuilder attachments() {
		return newAttachmentsField().mapsTo(ArtifactFields.ATTACHMENTS).nonEmptyContent().label("Attachments");
	}
	
	public static StringFieldBuilder personId() {
		// Read-only and required; both person schemas take their ID field from here.
		return newStringField().mapsTo(PersonFields.ID).required().readOnly();
	}
	
	public static RichTextFieldBuilder commentContent() {
		// The media type is fixed to plain text; each comment schema then adds its own required or
		// read-only setting.
		return newRichTextField().mapsTo(CommentFields.CONTENT).mediaType(MediaType.TEXT_PLAIN);
	}
	
	public static StringFieldBuilder fileName() {
		// File names must not contain any character in this escaped Java string; the attachment
		// creation schema and the attachment schema share this rule.
		return newStringField().mapsTo(AttachmentFields.FILENAME).illegalCharacters(
				"#%:<>/?\\\\/*|\\\"\u2018\u2019\u201a\u201b\u201c\u201d\u201e\u201f\u301d\u301e\u301f\uff02\uff07").label("File Name").required();
	}
	
	public static ArtifactLinkFieldBuilder testCase() {
    	// The target must be an artifact whose TYPE equals the TEST_CASE type ID string, so a link
    	// to an artifact of any other type does not meet the requirement.
    	return newArtifactLinkField().mapsTo(TestManagementFields.TEST_CASE).required().requiresTargetAttributeValue(ArtifactFields.TYPE,
				QaSymphonyTypeIds.TEST_CASE.toString());
	}

	public static ArtifactLinkFieldBuilder testRun() {
    	// Same pattern as testCase(), restricted to the TEST_RUN type ID.
    	return newArtifactLinkField().label("Test Run").mapsTo(TestManagementFields.TEST_EXECUTION)
				.required().requiresTargetAttributeValue(ArtifactFields.TYPE, QaSymphonyTypeIds.TEST_RUN.toString());
	}
	
	public static DateFieldBuilder executedStartDate() {
		// The start must come before the executed end date and no earlier than
		// 1700-01-01T00:00:00Z, which is parsed on each call with a newly built Dates instance;
		// for example, a start on 1699-12-31 is below the minimum.
		return newDateField().mapsTo(QaSymphonyFieldTemplates.EXECUTED_START_DATE)
				.before(QaSymphonyFieldTemplates.EXECUTED_END_DATE)
				.minValue(newDatesBuilder().create().parse("1700-01-01T00:00:00Z")).required();
	}

	public static DateFieldBuilder executedEndDate() {
		// Mirror of the start constraint: the end must follow the start. No separate lower bound
		// is set, because the start already carries one.
		return newDateField().mapsTo(QaSymphonyFieldTemplates.EXECUTED_END_DATE)
				.after(QaSymphonyFieldTemplates.EXECUTED_START_DATE).required();
	}
}
