/*
 * Describes the fields offered when a Bugzilla bug is created. defineSchema takes the fields the
 * superclass finds for the scope, reads the repository's Bugzilla parameters, and fetches the
 * server's bug field metadata from /field/bug. It then hands all three to
 * BugzillaSchemaBuilder.forArtifactCreationSchema, which produces the returned list. Most
 * constants reuse the fields of BugzillaArtifactSchema. Description, description privacy,
 * severity, status and resolution are instead built again from BugzillaFieldBuilders, so the
 * readOnly, required and synthetic settings that BugzillaArtifactSchema adds to its versions are
 * not applied here.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaFieldInfoResponse;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaParameters;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaRepositoryState;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class BugzillaArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Source of the repository state from which the Bugzilla parameters are read on every
	 * defineSchema call.
	 */
	@Inject
	private RepositoryStateProvider stateProvider;

	/**
	 * Used only for the field metadata request in defineSchema.
	 */
	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The superclass's fields are passed on to the builder together with the server metadata,
		// not returned directly.
		List<Field<?>> foundFields = super.defineSchema(scope);

		BugzillaParameters parameters = BugzillaRepositoryState.getBugzillaParameters(stateProvider);
		// Fetched on every call and not cached here, so the schema follows the server's current
		// field definitions.
		BugzillaFieldInfoResponse fieldInfo = client.doGet("/field/bug",
				BugzillaFieldInfoResponse.class);
		return BugzillaSchemaBuilder.forArtifactCreationSchema(foundFields, parameters).getAllFields(
				fieldInfo.getFields());
	}

	public static final Field<List<ValueWithLabel>> ALIAS = BugzillaArtifactSchema.ALIAS;
	public static final Field<PersonHandle> ASSIGNEE = BugzillaArtifactSchema.ASSIGNEE;
	public static final Field<Date> DEADLINE = BugzillaArtifactSchema.DEADLINE;
	public static final Field<String> DESCRIPTION = BugzillaFieldBuilders.description().create();
	public static final Field<Boolean> DESCRIPTION_IS_PRIVATE = BugzillaFieldBuilders.descriptionIsPrivate().create();
	public static final Field<Double> ESTIMATED_TIME = BugzillaArtifactSchema.ESTIMATED_TIME;
	public static final Field<List<ValueWithLabel>> GROUPS = BugzillaArtifactSchema.GROUPS;
	public static final Field<List<ValueWithLabel>> KEYWORDS = BugzillaArtifactSchema.KEYWORDS;
	public static final Field<ValueWithLabel> PRODUCT = BugzillaArtifactSchema.PRODUCT;
	public static final Field<ValueWithLabel> PRODUCT_COMPONENT = BugzillaArtifactSchema.PRODUCT_COMPONENT;
	public static final Field<ValueWithLabel> PRODUCT_VERSION = BugzillaArtifactSchema.PRODUCT_VERSION;

	public static final Field<ValueWithLabel> SEVERITY = BugzillaFieldBuilders.severity().create();
	public static final Field<ValueWithLabel> STATUS = BugzillaFieldBuilders.status().create();
	/**
	 * Resolution depends on STATUS, so STATUS must already be initialized; the declaration order
	 * above guarantees that during static initialization.
	 */
	public static final Field<ValueWithLabel> STATUS_RESOLUTION = BugzillaFieldBuilders.resolution()//
			.dependsOn(STATUS)//
			.create();
	public static final Field<String> SUMMARY = BugzillaArtifactSchema.SUMMARY;
	public static final Field<ValueWithLabel> TYPE = BugzillaArtifactSchema.TYPE;
	public static final Field<String> URL = BugzillaArtifactSchema.URL;
}
