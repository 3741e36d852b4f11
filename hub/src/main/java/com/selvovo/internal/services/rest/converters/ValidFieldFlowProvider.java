/*
 * Filters the field flows of a collection pair down to those whose model field exists in the
 * target collection's artifact model. It retrieves the target collection, loads its artifact
 * model, and keeps a flow only when the flow's field descriptor resolves in the model's schema to
 * a field with the same identity. A target collection without a model yields an empty immutable
 * list.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ValidFieldFlowProvider {

	private final ArtifactModelService artifactModelService;
	private final CollectionService collectionService;

	@Inject
	ValidFieldFlowProvider(ArtifactModelService artifactModelService, CollectionService collectionService) {
		this.artifactModelService = artifactModelService;
		this.collectionService = collectionService;
	}

	public List<FieldFlow> getValidFieldFlows(CollectionPair pair, List<FieldFlow> fieldFlow) {
		Collection targetCollection = collectionService.retrieve(pair.getTargetCollectionId());
		String artifactModelId = targetCollection.getArtifactModelId();
		if (artifactModelId != null) {
			ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
			// Filtering keeps the order of the given flows and returns a new list.
			return fieldFlow.stream()
					.filter(flow -> hasFieldInModel(flow, artifactModel))
					.collect(Collectors.toList());
		}
		return ImmutableList.of();
	}

	public boolean hasFieldInModel(FieldFlow flow, ArtifactModel artifactModel) {
		return hasFieldInSchema(flow, artifactModel.getArtifactSchemaModel().getSchema());
	}

	private boolean hasFieldInSchema(FieldFlow flow, Schema schema) {
		FieldDescriptor<?> fieldDescriptor = flow.getModelField();
		// A descriptor that fails to resolve, or that resolves to a field with a different
		// identity, counts as not in the model.
		return fieldDescriptor.resolveWithin(schema)
				.map(field -> hasSameIdentity(fieldDescriptor, field))
				.orElse(false);
	}

	private boolean hasSameIdentity(FieldDescriptor<?> fieldDescriptor, Field<?> field) {
		return field.getIdentity().equals(fieldDescriptor.getIdentity());
	}

}
