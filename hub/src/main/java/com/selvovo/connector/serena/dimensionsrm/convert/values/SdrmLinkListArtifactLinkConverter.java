/*
 * Turns a Serena Link into a list of artifact links as seen from the entity being converted. A
 * link adds a target only when the entity is its primary end. The target handle is assembled on
 * the injected handle builder from the entity's database and project, the secondary class resolved
 * to a class option by label, and the secondary PUID converted into the ID field.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.serena.dimensionsrm.model.Link;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * {@code SdrmLinkListArtifactLinkConverter} converts a Serena Link object to a list of artifact links.
 * 
 */
public class SdrmLinkListArtifactLinkConverter implements ToEntityValueConverter<Link, List<ArtifactLink>> {

	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactOptionsProvider optionsProvider;
	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Override
	@Nullable
	public List<ArtifactLink> toEntityValue(Entity entity, Field<List<ArtifactLink>> field, Link link) {
		// Returns an empty list, not null, when the entity is not the primary end, so each link is
		// listed only from its primary side.
		List<ArtifactLink> list = new ArrayList<>();
		if (Objects.equals(link.getPrimaryPUID(), entity.getAttribute(SdrmFields.ID))) {
			ArtifactHandle targetHandle = getTargetFromLink(entity, link);
			ArtifactLink artifactLink = ArtifactLink.create(targetHandle);
			list.add(artifactLink);
		}
		return list;
	}

	/**
	 * The conversion wraps the same handle builder, so applyTo writes the converted secondary PUID
	 * into it as the ID before create() runs. The builder is an injected field shared across
	 * calls.
	 */
	private ArtifactHandle getTargetFromLink(Entity entity, Link link) {
		ToEntityValueConversion conversion = conversions.forEntity(handleBuilder);
		handleBuilder.setAttribute(SdrmFields.DATABASE, entity.getAttribute(SdrmFields.DATABASE));
		handleBuilder.setAttribute(SdrmFields.PROJECT, entity.getAttribute(SdrmFields.PROJECT));
		// getOrCreateByLabel resolves the secondary class name to a class option, creating one
		// when no option has that label.
		handleBuilder.setAttribute(SdrmFields.CLASS,
				optionsProvider.getOptions(entity, SdrmFields.CLASS)
						.getOrCreateByLabel(link.getSecondaryClassName()));
		conversion.convert(link.getSecondaryPUID()).applyTo(SdrmFields.ID);
		return handleBuilder.create();
	}

}
