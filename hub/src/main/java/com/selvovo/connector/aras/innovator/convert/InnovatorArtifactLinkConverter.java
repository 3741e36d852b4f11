/*
 * Converts between an item reference map holding an "id" key and an ArtifactLink whose target
 * handle stores a config id and a type. Reading builds a handle from the map id and from the
 * field's target-attribute constraint. Writing turns the handle back into an item id through
 * InnovatorItemIdentityFetcher over the injected RestClient. A missing id, a missing type or an
 * unfound target each end in LinkedArtifactNotFoundException.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.crud.InnovatorItemIdentityFetcher;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorArtifactLinkConverter implements ToEntityValueConverter<Map<String, String>, ArtifactLink>,
		ToModelValueConverter<ArtifactLink, String> {

	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;

	@Inject
	private RestClient restClient;

	@Override
	public @Nullable ArtifactLink toEntityValue(Entity workingCopy, Field<ArtifactLink> field,
			Map<String, String> value) {
		ArtifactHandleBuilder builder = artifactHandleBuilder.newEmptyBuilder();
		builder.setAttribute(InnovatorArtifactHandleSchema.CONFIG_ID, getIdChecked(value));
		builder.setAttribute(InnovatorArtifactHandleSchema.TYPE, ValueWithLabel.create(getTypeChecked(field)));
		return ArtifactLink.create(builder.create());
	}

	private String getIdChecked(Map<String, String> value) {
		// An absent key throws rather than building a handle without a config id.
		if (value.containsKey("id")) {
			return value.get("id");
		}
		throw new LinkedArtifactNotFoundException("Could not get id of linked artifact", null);
	}

	/**
	 * Public and static so InnovatorMultiArtifactLinkConverter can reuse it. It takes the first
	 * value of the LinkRequiresAttributeValue constraint as the target type; further values are
	 * ignored and an empty list throws.
	 */
	public static String getTypeChecked(Field<ArtifactLink> field) {
		Optional<String> type = ((LinkRequiresAttributeValue) field.getConstraints()
				.getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)).getValues().stream()
				.findFirst();
		if (type.isPresent()) {
			return type.get();
		}
		throw new LinkedArtifactNotFoundException("Could not get type of linked artifact", null);
	}

	@Override
	public @Nullable String toModelValue(Entity workingCopy, Field<ArtifactLink> field, ArtifactLink value) {
		try {
			return InnovatorItemIdentityFetcher.fetchItemIdForType(restClient, getConfigId(value),
					getArtifactLinkType(value));
		} catch (ArtifactNotFoundException e) {
			// MessageFormat puts the type in {0} and the config id in {1}, e.g. type Part and id
			// X1 read "Linked artifact of type Part and id X1 could not be found"; the lookup
			// exception is kept as the cause.
			throw new LinkedArtifactNotFoundException(
					MessageFormat.format("Linked artifact of type {0} and id {1} could not be found",
							getArtifactLinkType(value), getConfigId(value)),
					e);
		}
	}

	private String getConfigId(ArtifactLink link) {
		return link.getTarget().getAttributeChecked(InnovatorArtifactHandleSchema.CONFIG_ID);
	}

	private String getArtifactLinkType(ArtifactLink link) {
		// TYPE holds a ValueWithLabel, so its id is the type name that toEntityValue stored there.
		return link.getTarget().getAttributeChecked(InnovatorArtifactHandleSchema.TYPE).getId();
	}
}
