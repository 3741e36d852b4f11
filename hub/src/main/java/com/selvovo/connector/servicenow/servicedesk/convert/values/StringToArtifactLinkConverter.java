/*
 * Converts between a string reference held on the server and an artifact link on the entity. On
 * read, it delegates to the inherited convert method and passes in the injected REST client,
 * options provider, handle builder and link builder. On write, it sends the sys_id attribute of
 * the link's target artifact.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class StringToArtifactLinkConverter extends ServiceDeskArtifactLinkConverter implements
		ToEntityValueConverter<String, ArtifactLink>, ToModelValueConverter<ArtifactLink, String> {

	/**
	 * These four collaborators are field-injected, so they stay null until injection has run; an
	 * instance made with new and not injected cannot convert.
	 */
	@Inject
	private RestClient client;
	@Inject
	private ArtifactOptionsProvider optionsProvider;
	@Inject
	private ArtifactHandleBuilder handleBuilder;
	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Nullable
	@Override
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
		return convert(entity, field, value, optionsProvider, handleBuilder, linkBuilder, client);
	}

	@Nullable
	@Override
	public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		// The link's target must carry a sys_id attribute, because that identifier is what is
		// written back to the server.
		return value.getTarget().getAttributeChecked(ServiceDeskFieldTemplates.SYS_ID);
	}
}
