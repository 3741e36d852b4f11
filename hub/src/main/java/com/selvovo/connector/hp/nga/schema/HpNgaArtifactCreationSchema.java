/*
 * Builds the field list offered when creating an artifact. It fetches the creation schema fields
 * for the given scope through the REST client and repository state provider, then keeps only
 * fields that are writeable or that match the shared-space, project or type templates. Both
 * injected members must be set before defineSchema runs, since they are passed straight to the
 * retriever.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.artifacts.schema.FieldPredicates.fieldTemplate;
import static com.selvovo.artifacts.schema.FieldPredicates.or;
import static com.selvovo.artifacts.schema.FieldPredicates.writeable;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.util.List;

import javax.inject.Inject;

public class HpNgaArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private RestClient client;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		//get all "writable" fields plus the shared_space, workspace, and type fields

		return FieldIterable
				.from(HpNgaSchemaRetriever.getCreationSchemaFields(client, scope, stateProvider))
				.filter(or(
						writeable(),
						schemaScopeField()
				))
				.toList();
	}


	/**
	 * Scope fields pass this predicate even when writeable() rejects them, so a read-only shared
	 * space, project or type field still stays in the creation schema. The toString text is only a
	 * label for the predicate.
	 */
	private static FieldPredicate schemaScopeField() {
		return new FieldPredicate() {

			@Override
			public String toString() {
				return "Schema Scope field";
			}

			@Override
			public boolean accept(Field<?> field) {
				// Tries the three templates in turn and stops at the first match, so a field
				// matching any one of them is accepted.
				return fieldTemplate(HpNgaFieldTemplates.SHARED_SPACE).accept(field) ||
						fieldTemplate(ArtifactFields.PROJECT).accept(field) ||
						fieldTemplate(ArtifactFields.TYPE).accept(field);
			}
		};
	}
}
