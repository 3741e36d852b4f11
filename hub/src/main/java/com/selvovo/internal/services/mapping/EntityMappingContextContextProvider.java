/*
 * Supplies related context objects for an entity mapping context: the artifact models of the
 * source's identifying entity and of the target entity, whenever either is a ModeledEntity.
 * Nothing is added for the mapping context itself.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.artifactmodel.ModeledEntity;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.internal.services.ContextProvider;
import com.selvovo.services.mapping.EntityMappingContext;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class EntityMappingContextContextProvider extends ContextProvider<EntityMappingContext> {

	@Inject
	EntityMappingContextContextProvider(HubContextService contextService) {
		super(contextService);
	}

	@Override
	public void addRelatedModels(ImmutableSet.Builder<Object> builder, EntityMappingContext model) {
		addRelatedArtifactModels(builder, model.getSource().getIdentifyingEntity());
		addRelatedArtifactModels(builder, model.getTargetContext().getEntity());
	}

	@Override
	public void addModel(ImmutableSet.Builder<Object> builder, EntityMappingContext model) {
		// The mapping context itself is not added.
	}

	/**
	 * Entities that are not ModeledEntity add nothing, and ImmutableSet.Builder keeps one copy
	 * when source and target share a model.
	 */
	private void addRelatedArtifactModels(ImmutableSet.Builder<Object> builder, Entity entity) {
		if (entity instanceof ModeledEntity) {
			builder.add(((ModeledEntity) entity).getArtifactModel());
		}
	}

}
