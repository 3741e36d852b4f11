/*
 * Builds the list of field definitions that describes a qTest artifact schema for the type and
 * project held in a schema scope, in two variants: one for creating an artifact and one for
 * existing artifacts. The two static entry points each make a private instance that holds the
 * scope, service, scope state and a creation flag. Each then joins the common fields with the
 * fields only its variant has. The common fields are the standard fields picked by type id,
 * followed by active custom fields read from a cache and converted for that type and project. The
 * scope must carry both TYPE and PROJECT attributes, since every path reads them through
 * getAttributeChecked.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeState;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.convert.fields.QaSymphonyFieldConverter;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyFieldCacheAccessor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class QaSymphonySchemaRetriever {

	/**
	 * Read-only attachment list; it enters a schema only through addAttachmentsAndCommentsFields,
	 * and only when supportsAttachments allows it.
	 */
	public static final Field<List<Attachment>> ATTACHMENTS = QaSymphonyFieldBuilders.attachments().readOnly()
			.create();

	public static final Field<String> NAME = QaSymphonyFieldBuilders.name().create();
	public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.readOnlyProject().create();

	public static final Field<ValueWithLabel> TYPE = QaSymphonyFieldBuilders.readOnlyType().create();
	public static final Field<Long> ID = QaSymphonyFieldBuilders.id().create();
	public static final Field<Long> PARENT_TEST_RUN_ID = QaSymphonyFieldBuilders.parentTestRunId().create();

	public static final Field<Revision> REVISION = Fields.newRevisionField().mapsTo(ArtifactFields.REVISION).readOnly()
			.create();

	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).identity("web_url")
			.readOnly().create();

	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.readOnly().create();

	public static final Field<Date> UPDATED = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
			.identity("last_modified_date").required().readOnly().create();
	/**
	 * The creation date has a lower bound, parsed once when the class loads, from a fixed date
	 * string by a default Dates instance.
	 */
	public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED).minValue(
			Dates.newDatesBuilder().create().parse("1700-01-01T00:00:00Z")).readOnly().create();

	/**
	 * HTML rich text capped at 65535 characters; only module types get this field.
	 */
	public static final Field<RichText> DESCRIPTION = Fields.newRichTextField().mapsTo(
			ArtifactFields.RICH_TEXT_DESCRIPTION).maxLength(65535).mediaType(MediaType.TEXT_HTML).create();

	public static final Field<PersonHandle> MODIFIED_BY = Fields.newPersonHandleField().mapsTo(ArtifactFields.MODIFIED_BY)
			.identity("last_modified_user_id").readOnly().create();

	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR).readOnly()
			.create();

	/**
	 * Read-only, multi-valued links marked with child-artifact semantics; only module types list
	 * them.
	 */
	public static final Field<List<ArtifactLink>> CHILDREN = Fields.newMultiValueArtifactLinkField()
			.identity("children").label("Children").semantics(StandardFieldSemantics.CHILD_ARTIFACTS).readOnly()
			.create();

	/**
	 * Required but read-only numeric version; only test cases get it, in the schema for existing
	 * artifacts.
	 */
	public static final Field<Double> VERSION = Fields.newDoubleField().identity("version").label("Version").readOnly()
			.required().create();

	public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().create();

	private final ArtifactSchemaScope scope;

	private final ArtifactService service;

	private final ArtifactSchemaScopeState schemaScopeState;

	/**
	 * True only for the creation schema; it is read only for test logs, where it suppresses the
	 * read-only name field.
	 */
	private final Boolean isForCreationSchema;

	/**
	 * Returns false for module and test log types, so neither gets a COMMENTS field; a
	 * requirement, for example, returns true.
	 */
	public static boolean supportsComments(ValueWithLabel type) {
		String typeId = type.getId();
		return !QaSymphonyTypeIds.isModule(typeId) && !QaSymphonyTypeIds.isTestLog(typeId);
	}

	/**
	 * Returns false for module and test run types; a test log, for example, supports attachments
	 * but not comments.
	 */
	public static boolean supportsAttachments(ValueWithLabel type) {
		String typeId = type.getId();
		return !QaSymphonyTypeIds.isModule(typeId) && !QaSymphonyTypeIds.isTestRun(typeId);
	}

	/**
	 * Common fields come first, then the creation-only link field: a test case link for test runs,
	 * or a test run link for test logs.
	 */
	public static List<Field<?>> getCreationSchemaFields(ArtifactSchemaScope scope,
			ArtifactSchemaScopeState schemaScopeState, ArtifactService service) {
		QaSymphonySchemaRetriever schemaRetriever = new QaSymphonySchemaRetriever(scope, schemaScopeState, service, true);
		List<Field<?>> schemaFields = schemaRetriever.retrieveCommonFields();
		schemaFields.addAll(schemaRetriever.getCreationSchemaOnlyFields());
		return schemaFields;
	}

	/**
	 * Identity, revision and audit fields come first here, followed by the same common fields used
	 * in the creation schema.
	 */
	public static List<Field<?>> getSchemaFields(ArtifactSchemaScope scope,
			ArtifactSchemaScopeState schemaScopeState, ArtifactService service) {
		QaSymphonySchemaRetriever schemaRetriever = new QaSymphonySchemaRetriever(scope, schemaScopeState, service, false);
		List<Field<?>> schemaFields = schemaRetriever.getCreatedOnlyFields();
		schemaFields.addAll(schemaRetriever.retrieveCommonFields());
		return schemaFields;
	}

	private QaSymphonySchemaRetriever(ArtifactSchemaScope scope, ArtifactSchemaScopeState schemaScopeState,
			ArtifactService service, Boolean isForCreationSchema) {
		this.scope = scope;
		this.service = service;
		this.schemaScopeState = schemaScopeState;
		this.isForCreationSchema = isForCreationSchema;
	}

	public List<Field<?>> retrieveCommonFields() {
		List<Field<?>> schemaFields = new ArrayList<>();
		schemaFields.addAll(getStandardFields());
		schemaFields.addAll(getCustomFields());
		return schemaFields;
	}

	/**
	 * The converter may return null for a cached field it cannot represent, and such fields are
	 * dropped. Inactive fields are filtered out before conversion.
	 */
	private List<Field<?>> getCustomFields() {
		List<QaSymphonyField> fieldsFromCache = new QaSymphonyFieldCacheAccessor().getFieldsFromCache(schemaScopeState);
		ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
		ValueWithLabel project = scope.getAttributeChecked(ArtifactFields.PROJECT);
		return fieldsFromCache.stream() //
				.filter(field -> field.isActive()) //
				.map(field -> QaSymphonyFieldConverter.convert(field, type, project, service)) //
				.filter(Objects::nonNull) //
				.collect(Collectors.toList());
	}

	/**
	 * Type-specific fields and the name field come first; PROJECT and TYPE are appended last for
	 * every type.
	 */
	private List<Field<?>> getStandardFields() {
		List<Field<?>> standardFields = new ArrayList<>();
		addTypeSpecificStandardFields(standardFields);
		standardFields.add(PROJECT);
		standardFields.add(TYPE);
		return standardFields;
	}

	/**
	 * Module types get DESCRIPTION, CHILDREN and an optional module field, and requirements get a
	 * required module field. Test logs get the executed start and end dates. Defects get nothing
	 * here. In every case the summary rule below then runs.
	 */
	private void addTypeSpecificStandardFields(List<Field<?>> standardFields) {
		String typeId = getTypeId();
		if (QaSymphonyTypeIds.isRequirement(typeId)) {
			standardFields.add(QaSymphonyFieldBuilders.module().required().create());
		} else if (QaSymphonyTypeIds.isModule(typeId)) {
			standardFields.add(DESCRIPTION);
			standardFields.add(CHILDREN);
			standardFields.add(QaSymphonyFieldBuilders.module().create());
		} else if (QaSymphonyTypeIds.isTestLog(typeId)) {
			standardFields.add(QaSymphonyFieldBuilders.executedStartDate().create());
			standardFields.add(QaSymphonyFieldBuilders.executedEndDate().create());
		}
		addSummaryFieldIfNeeded(standardFields);
	}

	/**
	 * Test logs get a read-only name, and only outside the creation schema. Defects get no name
	 * field at all. Every other type gets the editable NAME.
	 */
	private void addSummaryFieldIfNeeded(List<Field<?>> standardFields) {
		String typeId = getTypeId();
		if (QaSymphonyTypeIds.isTestLog(typeId)) {
			addReadOnlySummaryFieldForTestLogForNonCreationSchema(standardFields);
		} else if (!QaSymphonyTypeIds.isDefect(typeId)) {
			standardFields.add(NAME);
		}
	}

	/**
	 * Unboxes isForCreationSchema, which both factories set to a non-null value.
	 */
	private void addReadOnlySummaryFieldForTestLogForNonCreationSchema(List<Field<?>> standardFields) {
		if (!isForCreationSchema) {
			standardFields.add(QaSymphonyFieldBuilders.name().readOnly().create());
		}
	}

	/**
	 * Only test run and test log types get a field here; any other type yields an empty list.
	 */
	private List<Field<?>> getCreationSchemaOnlyFields() {
		List<Field<?>> schemaFields = new ArrayList<>();
		String typeId = getTypeId();
		if (QaSymphonyTypeIds.isTestRun(typeId)) {
			schemaFields.add(QaSymphonyFieldBuilders.testCase().create());
		} else if (QaSymphonyTypeIds.isTestLog(typeId)) {
			schemaFields.add(QaSymphonyFieldBuilders.testRun().create());
		}
		return schemaFields;
	}

	/**
	 * ID, FORMATTED_ID, PARENT_TEST_RUN_ID and REVISION are added for every type, then
	 * type-specific fields, then comments and attachments where the type allows them.
	 */
	private List<Field<?>> getCreatedOnlyFields() {
		List<Field<?>> standardFields = new ArrayList<>();
		standardFields.add(ID);
		standardFields.add(FORMATTED_ID);
		standardFields.add(PARENT_TEST_RUN_ID);
		standardFields.add(REVISION);
		addTypeSpecificCreationOnlyFields(standardFields, getTypeId());
		return addAttachmentsAndCommentsFields(standardFields);
	}

	/**
	 * Requirements and defects get modifier, location, creator and both dates. Test cases swap the
	 * modifier for VERSION. Test runs get a read-only test case link plus creator and dates. Test
	 * logs get only a read-only test run link. Modules get nothing.
	 */
	private void addTypeSpecificCreationOnlyFields(List<Field<?>> standardFields, String typeId) {
		if (QaSymphonyTypeIds.isRequirement(typeId) || QaSymphonyTypeIds.isDefect(typeId)) {
			standardFields.add(MODIFIED_BY);
			standardFields.add(LOCATION);
			standardFields.add(CREATOR);
			standardFields.add(UPDATED);
			standardFields.add(CREATED);
		} else if (QaSymphonyTypeIds.isTestCase(typeId)) {
			standardFields.add(VERSION);
			standardFields.add(LOCATION);
			standardFields.add(CREATOR);
			standardFields.add(UPDATED);
			standardFields.add(CREATED);
		} else if (QaSymphonyTypeIds.isTestRun(typeId)) {
			standardFields.add(QaSymphonyFieldBuilders.testCase().readOnly().create());
			standardFields.add(CREATOR);
			standardFields.add(UPDATED);
			standardFields.add(CREATED);
		} else if (QaSymphonyTypeIds.isTestLog(typeId)) {
			standardFields.add(QaSymphonyFieldBuilders.testRun().readOnly().create());
		}
	}

	/**
	 * The same list is returned after any additions, so the caller can chain it; for a module,
	 * neither field is added.
	 */
	private List<Field<?>> addAttachmentsAndCommentsFields(List<Field<?>> standardFields) {
		ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
		if (supportsComments(type)) {
			standardFields.add(COMMENTS);
		}
		if (supportsAttachments(type)) {
			standardFields.add(ATTACHMENTS);
		}
		return standardFields;
	}

	/**
	 * The TYPE attribute is read again on each call rather than cached.
	 */
	private String getTypeId() {
		return scope.<ValueWithLabel> getAttributeChecked(ArtifactFields.TYPE).getId();
	}
}
