/*
 * Defines the fields of a Git repository's configuration: the required clone location, the
 * required hosting service picked from a list, and an optional web base URL used to build browser
 * links to commits. Location maps onto the framework's standard repository location field, which
 * GitConcurrencyConfigurator also guards against concurrent access.
 */
package com.selvovo.connector.git;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

public class GitRepositorySchema extends DefineRepositorySchemaOperation {

	/**
	 * Must be an absolute URI with scheme git, http, https or ssh; a relative path or another
	 * scheme does not satisfy the field.
	 */
	public static final Field<URI> LOCATION = Fields.newUriField() //
			.mapsTo(RepositoryFields.LOCATION) //
			.absolute() //
			.schemes("git", "http", "https", "ssh") //
			.description("The URL the Git repository is cloned from.\n"
					+ "Example: http://github.com/example-org/repository.git or ssh://myrepo:example-org/repository.git") //
			.required() //
			.create();

	/**
	 * Its options come from GitListHostingServicesOperation, bound to this field in GitConnector.
	 */
	public static final Field<ValueWithLabel> HOSTING_SERVICE = Fields.newValueWithLabelField() //
			.identity("hosting-service") //
			.label("Git Hosting Service") //
			.description("This will be used to construct URLs for commits synchronized via Syncora "
					+ "so that they can be viewed within a browser. If no options match your environment "
					+ "or your host is configured with a non-standard format, select 'Custom URL.'") //
			.required() //
			.create();

	/**
	 * Not marked required, unlike the other two fields, and limited to absolute http or https
	 * URIs. When the custom hosting service is selected, the description expects a (commit)
	 * placeholder for the hash.
	 */
	public static final Field<URI> HOSTING_SERVICE_BASE_URL = Fields.newUriField() //
			.identity("hosting-baseurl") //
			.label("Git Hosting Web URL") //
			.absolute() //
			.schemes("http", "https") //
			.description("The base URL for the Git Hosting Service selected above, e.g. https://github.com or https://gitlab.com.\n"
					+ "This should be used when Syncora's automatically constructed URLs are incorrect, "
					+ "or an alternate/custom host is used.\n"
					+ "If \"Custom URL\" is selected, this URL should contain a (commit) placeholder for the "
					+ "commit hash, e.g. https://customhosting/commits/(commit)") //
			.create();

}
