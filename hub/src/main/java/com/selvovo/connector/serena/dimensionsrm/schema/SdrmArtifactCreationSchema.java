/*
 * Builds the field list offered when a new artifact is created. It runs the shared retriever in
 * creation mode, which leaves out relationship fields, and then drops the fields whose values the
 * repository assigns itself. Each call hands the injected SOAP client and repository to a new
 * retriever, so no state is kept between calls.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieve field definitions for an artifact instance at the creation stage of its lifecycle.
 */
public class SdrmArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private SoapClient client;

	@Inject
	private ArtifactRepository repository;

	/**
	 * Keeps a field only if it is non-null and its identity is not the id, PUID, revision,
	 * modification time or URL identity, so a caller is never asked for values the repository
	 * sets.
	 */
	private static final Predicate<Field<?>> REPOSITORY_ASSIGNED_FIELDS_FILTER = new Predicate<Field<?>>() {
		private final List<String> REPOSITORY_ASSIGNED_FIELDS = ImmutableList.of(SdrmFields.ID.getIdentity(),
				SdrmFields.PUID_FIELD_NAME, SdrmFields.REVISION.getIdentity(), SdrmFields.MODIFIED.getIdentity(),
				SdrmFields.URL.getIdentity());

		@Override
		public boolean apply(@Nullable Field<?> input) {
			return input != null && !REPOSITORY_ASSIGNED_FIELDS.contains(input.getIdentity());
		}
	};

	@Override
	protected @Blocking List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return FluentIterable.from(new SdrmArtifactSchemaRetriever(client, repository, true).defineSchema(scope))
				.filter(REPOSITORY_ASSIGNED_FIELDS_FILTER).toList();
	}
}
