/*
 * Generates the CREATE TABLE statement that holds one artifact model's data in a SQL repository.
 * generateCreateTableDdl checks that the repository handle resolves to the SQL connector and keeps
 * the model fields whose types can become columns. It appends the analytics fields, names the
 * table from the model name under the given namespace, and passes the schema, name and indexes to
 * a DdlGenerator chosen by the repository's JDBC driver. Table names and the generator share one
 * identifier transform.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.StandardFields.MODIFIED;
import static com.selvovo.internal.hub.datastream.analytics.services.AnalyticsFields.ARTIFACT_EVENT;
import static com.selvovo.internal.hub.datastream.analytics.services.AnalyticsFields.ARTIFACT_ID;
import static com.selvovo.internal.hub.datastream.analytics.services.AnalyticsFields.ARTIFACT_URL;
import static java.util.stream.Collectors.toList;

import com.google.common.base.CharMatcher;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.DdlGenerator;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.connector.tasktop.sql.SqlIndex;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.datastream.analytics.services.ArtifactModelDdlService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactModelDdlService implements ArtifactModelDdlService {

	private static final String DEFAULT_NAME = "artifacts";
	/**
	 * Longer table names are cut to this many characters after the transform.
	 */
	private static final int MAX_NAME_LENGTH = 20;

	private final ArtifactRepositoryRegistry repositoryRegistry;

	private final SqlIdentifierTransform identifierTransform = new SqlIdentifierTransform();

	@Inject
	DefaultArtifactModelDdlService(ArtifactRepositoryRegistry repositoryRegistry) {
		this.repositoryRegistry = checkNotNull(repositoryRegistry);
	}

	/**
	 * Only repositories whose connector kind equals this value are accepted.
	 */
	static final String SQL_CONNECTOR_KIND = "com.selvovo.connector.tasktop.sql";

	@Override
	public String generateCreateTableDdl(ArtifactRepositoryHandle repositoryHandle, ArtifactModel artifactModel,
			List<String> namespace) {
		checkNotNull(repositoryHandle, "Must provide repositoryHandle");
		checkNotNull(artifactModel, "Must provide artifactModel");
		checkNotNull(namespace, "Must provide namespace");

		final ArtifactRepository repository = repositoryRegistry.retrieve(repositoryHandle);
		// A repository of any other connector kind fails with an IllegalArgumentException that
		// names the repository.
		checkArgument(SQL_CONNECTOR_KIND.equals(repository.getAttributeChecked(RepositoryFields.CONNECTOR_KIND)), //
				MessageFormat.format("Must provide a SQL repository: {0}", repository));

		final ValueWithLabel jdbcDriverType = repository.getAttributeChecked(SqlFieldTemplates.JDBC_DRIVER);

		final Schema schema = createSchemaWithAnalyticsFields(supportedFields(artifactModel));

		// The namespace parts come first and the generated table name last, for example one schema
		// name followed by USER_STORY.
		final List<String> qualifiedTableName = ImmutableList.<String> builder()//
				.addAll(namespace) //
				.add(generateTableName(artifactModel)) //
				.build();

		return DdlGenerator
				.instance(jdbcDriverType, identifierTransform)//
				.generateDdl(schema, qualifiedTableName, indexes(schema));
	}

	/**
	 * Drops fields such as comments, attachments or worklogs, and multi-value fields of those
	 * types, before the schema is built.
	 */
	List<Field<?>> supportedFields(ArtifactModel artifactModel) {
		List<Field<?>> modelFields = artifactModel //
				.getArtifactSchemaModel() //
				.getSchema() //
				.getFields();

		return modelFields //
				.stream() // 
				.filter(new SupportedDdlTypesPredicate()) //
				.collect(toList());
	}

	/**
	 * Each of the three analytics fields gets its own single-column index. MODIFIED is indexed too
	 * when the model supplies it, using the schema's own field instance.
	 */
	private List<SqlIndex> indexes(final Schema schema) {
		final ImmutableList.Builder<SqlIndex> builder = ImmutableList.builder();

		builder.add(SqlIndex.create(ImmutableList.<Field<?>> of(ARTIFACT_ID)));
		builder.add(SqlIndex.create(ImmutableList.<Field<?>> of(ARTIFACT_URL)));
		builder.add(SqlIndex.create(ImmutableList.<Field<?>> of(ARTIFACT_EVENT)));

		if (schema.hasField(MODIFIED)) {
			builder.add(SqlIndex.create(ImmutableList.<Field<?>> of(schema.getField(MODIFIED))));
		}

		return builder.build();
	}

	private Schema createSchemaWithAnalyticsFields(List<Field<?>> fields) {
		final ImmutableList.Builder<Field<?>> builder = ImmutableList.builder();
		builder.addAll(fields);
		// Analytics fields are added after the model fields, so they follow them in the schema.
		builder.addAll(AnalyticsFields.allFields());
		return Schemas.schemaWithFields(builder.build());
	}

	/**
	 * For example, userStory becomes USER_STORY, and VeryLongRequirementName becomes
	 * VERY_LONG_REQUIREMENT_NAME, which is then cut to VERY_LONG_REQUIREMEN. A name with no
	 * letters left, such as 123 or !!!, falls back to ARTIFACTS.
	 */
	String generateTableName(ArtifactModel artifactModel) {
		String name = checkNotNull(artifactModel.getName(), "Artifact model must provide a name");
		// An empty model name makes the transform throw an IllegalArgumentException.
		name = identifierTransform.apply(name);

		if (!CharMatcher.forPredicate(c -> Character.isLetter(c)).matchesAnyOf(name)) { // if there are no letters,
																					// must do something
			name = identifierTransform.apply(DEFAULT_NAME);
		}

		if (name.length() > MAX_NAME_LENGTH) {
			name = name.substring(0, MAX_NAME_LENGTH);
		}

		return name;
	}

}
