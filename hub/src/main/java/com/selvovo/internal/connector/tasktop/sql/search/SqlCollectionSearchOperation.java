/*
 * Runs a collection search by first resolving the artifact schema for the catalog, schema and
 * table named in the search definition. It then prepares a partial-artifact builder limited to the
 * revision, summary and formatted id fields. Both are handed to a SqlStrategy, which runs inside a
 * connection supplied by the transaction handler and passes each result row to the visitor.
 */
package com.selvovo.internal.connector.tasktop.sql.search;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactSchema;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFields;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStrategy;

import java.sql.Connection;

import javax.inject.Inject;

/**
 * Implementation of {@link SearchArtifactOperation} for collection-based searches
 */
public class SqlCollectionSearchOperation extends SearchArtifactOperation {
	@Inject
	private ArtifactRepository repository;

	@Inject
	private TransactionHandler handler;

	@Inject
	private ArtifactService artifactService;

	@Override
	@Blocking
	protected void performSearch(final SearchDefinition searchDefinition, final SearchResultVisitor visitor) {
		// The revision and summary fields are looked up in this schema, so it must be resolved
		// before the builder is created.
		final Schema artifactSchema = getArtifactSchema(searchDefinition);
		Field<Revision> revisionField = artifactSchema.getFieldChecked(ArtifactFields.REVISION);
		Field<String> summaryField = artifactSchema.getFieldChecked(ArtifactFields.SUMMARY);
		final Field<String> formattedIdField = SqlArtifactSchema.FORMATTED_ID;

		final PartialArtifactBuilder partialArtifactBuilder = partialArtifactBuilder(revisionField, summaryField,
				formattedIdField);

		handler.performWithoutResult((Connection connection) -> {
			// A new strategy is built inside the callback so that it only uses the connection
			// handed to this callback.
			SqlStrategy strategy = new SqlStrategy(repository, connection);
			strategy.select(searchDefinition, artifactSchema, partialArtifactBuilder, visitor);
		});

	}

	private Schema getArtifactSchema(SearchDefinition searchDefinition) {
		// The scope values copied from the search definition select which table's schema the
		// service returns.
		ArtifactSchemaScope scope = artifactService.getArtifactSchemaScope();
		SqlFields.copyScopeValues(scope, searchDefinition);

		return artifactService.getArtifactSchema(scope);
	}

}
