/*
 * Builds the ScriptEntitySchemaModel that describes which fields scripts can see. It has two
 * sources: a repository collection, through the collection provider, which also yields workflow
 * transitions; or an artifact model, through the model provider, which gives no transitions. Every
 * schema is flattened by toMap into a map keyed by field identity. Each value is a FieldInfo
 * holding a type label and the field label. Fields of the types in UNSUPPORTED_TYPES are dropped
 * along the way.
 */
package com.selvovo.internal.services.rest.controllers;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.ScriptEntitySchemaModel;
import com.selvovo.services.rest.model.ScriptEntitySchemaModel.FieldInfo;
import com.selvovo.services.rest.model.ScriptEntitySchemaModel.TransitionSchemaModel;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ScriptEntitySchemaController {
	/**
	 * A field matching any of these types is left out of every schema map by isSupported.
	 */
	private static final List<Class<?>> UNSUPPORTED_TYPES = ImmutableList.of(Worklog.class, Attachment.class);

	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactModelService artifactModelService;
	private final ScriptRepositoryCollectionEntitySchemaProvider collectionSchemaProvider;
	private final ScriptArtifactModelEntitySchemaProvider modelSchemaProvider;

	@Inject
	ScriptEntitySchemaController(RepositoryCollectionService repositoryCollectionService,
			ArtifactModelService artifactModelService,
			ScriptRepositoryCollectionEntitySchemaProvider collectionSchemaProvider,
			ScriptArtifactModelEntitySchemaProvider modelSchemaProvider) {
		super();
		this.repositoryCollectionService = repositoryCollectionService;
		this.artifactModelService = artifactModelService;
		this.collectionSchemaProvider = collectionSchemaProvider;
		this.modelSchemaProvider = modelSchemaProvider;
	}

	public ScriptEntitySchemaModel getSchemasForCollection(String collectionId) {
		RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
		Map<String, FieldInfo> artifactSchema = toMap(collectionSchemaProvider.getArtifactSchema(collection));
		// The comment schema can be null when the collection has no comments field, in which case
		// the map is null too.
		Map<String, FieldInfo> commentSchema = toMap(collectionSchemaProvider.getCommentSchema(collection));
		Map<String, FieldInfo> personSchema = toMap(collectionSchemaProvider.getPersonSchema(collection));
		List<Transition> transitions = collectionSchemaProvider.getTransitions(collection);

		return new ScriptEntitySchemaModel(artifactSchema, commentSchema, personSchema, convertTransitions(transitions));
	}

	public ScriptEntitySchemaModel getSchemasForModel(String artifactModelId) {
		ArtifactModel model = artifactModelService.retrieve(artifactModelId);
		Map<String, FieldInfo> artifactSchema = toMap(modelSchemaProvider.getArtifactSchema(model));
		Map<String, FieldInfo> commentSchema = toMap(modelSchemaProvider.getCommentSchema(model));
		Map<String, FieldInfo> personSchema = toMap(modelSchemaProvider.getPersonSchema());
		// Models have no workflow, so transitions are passed as null, unlike collections, which
		// always pass a list that may be empty.
		return new ScriptEntitySchemaModel(artifactSchema, commentSchema, personSchema, null);
	}

	private List<TransitionSchemaModel> convertTransitions(List<Transition> transitions) {
		// Every transition must have a schema: a null schema gives a null map, and checkNotNull
		// then throws a NullPointerException.
		return transitions.stream().map(
				transition -> new TransitionSchemaModel(transition.getId(), transition.getLabel(), Preconditions
						.checkNotNull(toMap(transition.getSchema())))).collect(Collectors.toList());
	}

	private @Nullable
	Map<String, FieldInfo> toMap(@Nullable Schema schema) {
		if (schema == null) {
			return null;
		}
		// Collectors.toMap throws IllegalStateException if two supported fields share an identity;
		// a null schema gives null rather than an empty map.
		return schema.getFields().stream().filter(this::isSupported).collect(
				Collectors.toMap(Field::getIdentity, this::getFieldInfo));
	}

	private String typeLabel(Field<?> field) {
		String name = ValueType.create(field).getName();
		// A required field gets a leading asterisk, so a required field whose type name is X is
		// labelled "*X".
		if (field.isRequired()) {
			name = "*" + name;
		}
		return name;
	}

	private FieldInfo getFieldInfo(Field<?> field) {
		return new FieldInfo(typeLabel(field), field.getLabel());
	}

	private boolean isSupported(Field<?> field) {
		// Builds one negated type predicate per unsupported type and ANDs them, starting from
		// alwaysTrue. A field passes only if it is of none of the listed types; with an empty list
		// every field would pass.
		return UNSUPPORTED_TYPES.stream().map(FieldPredicates::ofType).map(Predicate::negate).reduce(
				Predicates.alwaysTrue(), (a, b) -> a.and(b)).test(field);
	}
}
