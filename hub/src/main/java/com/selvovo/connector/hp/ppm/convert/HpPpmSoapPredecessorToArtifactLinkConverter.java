/*
 * Turns a task predecessor into an artifact link using the shared link creator. The path depends
 * on whether the predecessor is external. Only an explicit FALSE takes the path that reuses the
 * current entity's project. True or null takes the path that is also given the REST client.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapPredecessor;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmSoapPredecessorToArtifactLinkConverter implements ToEntityValueConverter<HpPpmSoapPredecessor, ArtifactLink> {

	/**
	 * The creator is static, so one instance is shared by every converter instance.
	 */
	private static final HpPpmArtifactLinkCreator creator = new HpPpmArtifactLinkCreator();

	@Inject
	private RestClient restClient;
	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, HpPpmSoapPredecessor value) {
		// Objects.equal is null-safe, so a null isExternal goes to the else branch.
		if (Objects.equal(Boolean.FALSE, value.isExternal())) {
			// Each call starts from a new empty builder. The entity must carry a PROJECT
			// attribute, because the checked getter is used to read it.
			return creator.createArtifactLink(artifactHandleBuilder.newEmptyBuilder(), value.getTaskId(),
					entity.getAttributeChecked(HpPpmFields.PROJECT));
		} else {
			return creator.createArtifactLink(restClient, artifactHandleBuilder.newEmptyBuilder(), value.getTaskId());
		}
	}

}
