/*
 * Converts between a Bugzilla bug id and an artifact link, in both directions. Toward the model,
 * the ID attribute of the link's target handle is rendered as a string. Toward the entity, the
 * string is parsed as a long and wrapped in a link to a new handle built with the injected handle
 * builder.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactHandleSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaArtifactLinkConverter implements ToModelValueConverter<ArtifactLink, String>,
		ToEntityValueConverter<String, ArtifactLink> {
	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Override
	public @Nullable String toModelValue(final Entity entity, final Field<ArtifactLink> field, final ArtifactLink value) {
		// The Object cast selects String.valueOf(Object), so an ID of 42 becomes "42".
		return String.valueOf((Object) value.getTarget().getAttributeChecked(BugzillaArtifactHandleSchema.ID));
	}

	@Override
	public @Nullable ArtifactLink toEntityValue(final Entity entity, final Field<ArtifactLink> field, final String value) {
		// Long.valueOf throws NumberFormatException for an empty or non-numeric string.
		return ArtifactLink.create(buildNewHandle(Long.valueOf(value)));
	}

	private ArtifactHandle buildNewHandle(final Long bugId) {
		return handleBuilder.newEmptyBuilder().setAttribute(BugzillaArtifactHandleSchema.ID, bugId).create();
	}
}
