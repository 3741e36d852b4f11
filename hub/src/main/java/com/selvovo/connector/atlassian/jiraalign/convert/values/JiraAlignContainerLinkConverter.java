/*
 * Converts container links to and from the numeric IDs JiraAlign stores. Outgoing, a non-numeric
 * ID raises a ValidationException tied to the field. Incoming, the ID is kept as given and its
 * summary is looked up by listing the containers available for the entity and field, falling back
 * to "Default Summary" when none matches.
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Convert a {@link ContainerLink} in a JiraAlign container field to a JiraAlign ID and back. JiraAlign holds container
 * links as just an ID; the summary is looked up among the available containers.
 */
public class JiraAlignContainerLinkConverter
		implements ToEntityValueConverter<String, ContainerLink>, ToModelValueConverter<ContainerLink, String> {

	@Inject
	private ArtifactService service;
	@Inject
	private ContainerLinkBuilder builder;

	@Override
	public @Nullable String toModelValue(Entity entity, Field<ContainerLink> field, ContainerLink value) {
		String id = value.getId();
		// Whole-string match, so an empty ID or one like "7b" is rejected.
		if (!Pattern.matches("[0-9]+", id)) {
			throw validationException(id, field);
		}
		return id;
	}

	/**
	 * Builds a ValidationStatus holding one error on the given field and wraps it; the caller
	 * throws the result.
	 */
	private ValidationException validationException(@Nullable String id, Field<ContainerLink> field) {
		ValidationStatus status = new ValidationStatus();
		status.addError(MessageFormat.format("Container link has invalid ID {0}.", id), field);
		return new ValidationException(status);
	}

	@Override
	public @Nullable ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, String value) {
		return builder.id(value).summary(getSummary(entity, field, value)).create();
	}

	private String getSummary(Entity entity, Field<ContainerLink> field, String value) {
		// Each incoming conversion lists all containers through the service, and the first one
		// with an equal ID wins.
		ContainerLink containerLink = service.listContainers(entity, field).stream()
				.filter((container) -> value.equals(container.getId())).findFirst()
				.orElse(null);
		return (containerLink != null) ? containerLink.getSummary() : "Default Summary";
	}
}
