/*
 * Converts a Tosca object referenced from an entity into an artifact link, using the injected
 * connector and repository; the object's unique id identifies the link target.
 */
package com.selvovo.connector.tricentis.tosca.convert.values;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class ToscaArtifactLinkFieldValueConverter implements ToEntityValueConverter<ToscaObject, ArtifactLink> {

	@Inject
	private ArtifactConnector connector;
	@Inject
	private ArtifactRepository repository;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, ToscaObject value) {
		ToscaArtifactLinkBuilder builder = createLinkBuilder(entity);
		return builder.create(value.getUniqueId());
	}

	/**
	 * The workspace comes from the entity being converted, so the link points into that same
	 * workspace; the entity must carry a workspace attribute.
	 */
	private ToscaArtifactLinkBuilder createLinkBuilder(Entity entity) {
		String workspaceName = entity.getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();
		return new ToscaArtifactLinkBuilder(connector, repository.toHandle(), workspaceName);
	}

}
