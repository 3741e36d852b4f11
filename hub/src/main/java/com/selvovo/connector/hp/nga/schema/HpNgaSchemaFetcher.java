/*
 * Loads the server's field metadata for one entity type and keeps only the fields the connector
 * can handle. The static entry builds a single-use instance that holds the client, scope and state
 * provider, then runs one fetch. The fetch queries the entity schema endpoint by entity_name, GETs
 * the result into a field collection and filters it with HpNgaSupportedFieldPredicate. The
 * package-visible URL helper is also used by the retriever for its own queries.
 */
package com.selvovo.connector.hp.nga.schema;

import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaFieldCollection;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.List;

public class HpNgaSchemaFetcher {
	private final RestClient client;
	private final ArtifactSchemaScope scope;
	private final RepositoryStateProvider stateProvider;

	public static List<HpNgaSchemaField> getSchemaFields(RestClient client, ArtifactSchemaScope scope, RepositoryStateProvider stateProvider) {
		return new HpNgaSchemaFetcher(client, scope, stateProvider).fetchSchemaFields();
	}

	private HpNgaSchemaFetcher(RestClient client, ArtifactSchemaScope scope, RepositoryStateProvider stateProvider) {
		this.client = client;
		this.scope = scope;
		this.stateProvider = stateProvider;
	}

	private List<HpNgaSchemaField> fetchSchemaFields() {
		// The scope must carry a TYPE attribute, and the id of that attribute is the entity_name
		// value queried.
		String path = getUrlForSingleQueryPhrase("entity_name", scope.getAttributeChecked(ArtifactFields.TYPE).getId());
		HpNgaSchemaFieldCollection payload = client.doGet(path, HpNgaSchemaFieldCollection.class);
		// FluentIterable.toList returns an immutable list, so a caller that needs to add entries
		// must copy it first.
		return FluentIterable.from(payload.getFields())
				.filter(new HpNgaSupportedFieldPredicate(stateProvider))
				.toList();
	}

	/**
	 * Builds a single field-equals-value query on the entity schema URL; the retriever calls it
	 * for the name and run_step lookups.
	 */
	static String getUrlForSingleQueryPhrase(String fieldName, String value) {
		return new HpNgaQueryUrlBuilder(HpNgaUrlBuilder.buildEntitySchemaUrl()).addQuery(fieldName, value).toUrl();
	}
}
