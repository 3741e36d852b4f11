/*
 * Converts a Zendesk organization id into a link to an organization artifact, and converts a link
 * back into its numeric id. The outgoing link's handle uses the injected service's connector and
 * the repository of the entity being converted. The handle is identified only by the organization
 * type and the id, so no lookup takes place here.
 */
package com.selvovo.connector.zendesk.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.zendesk.model.ZendeskOrganizationId;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class ZendeskOrganizationArtifactLinkConverter implements ToEntityValueConverter<ZendeskOrganizationId, ArtifactLink>,
		ToModelValueConverter<ArtifactLink, Long> {

	@Inject
	private ArtifactService service;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, ZendeskOrganizationId value) {
		// The entity must be an ArtifactWorkingCopy, because its repository handle is needed; any
		// other entity fails with ClassCastException.
		return create((ArtifactWorkingCopy) entity, value.get());
	}

	@Override
	@Nullable
	public Long toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		// Reads the id back from the link target, which is the id attribute that create sets.
		return value.getTarget().getAttributeChecked(ZendeskFields.ID);
	}

	private ArtifactLink create(ArtifactWorkingCopy workingCopy, Long id) {
		ArtifactHandleBuilder builder = ArtifactHandle.builder(service.getConnector(),
				workingCopy.getRepositoryHandle());

		builder.setAttribute(ArtifactFields.TYPE, ZendeskType.Organization.toValueWithLabel());
		builder.setAttribute(ZendeskFields.ID, id);

		return ArtifactLink.create(builder.create());
	}
}
