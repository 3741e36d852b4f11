/*
 * Converts between lists of bug ids and lists of artifact links. Toward the model, each link's
 * target ID attribute becomes a string, and the list is wrapped in a BugzillaArrayObject. Toward
 * the entity, each long id becomes a link to a new handle carrying that ID. Element order is kept
 * in both directions, and an empty list yields an empty result.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaArrayObject;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactHandleSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaMultiLinkConverter implements ToModelValueConverter<List<ArtifactLink>, Object>,
		ToEntityValueConverter<List<Long>, List<ArtifactLink>> {
	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Override
	public @Nullable Object toModelValue(final Entity entity, final Field<List<ArtifactLink>> field,
			final List<ArtifactLink> value) {
		// The Object cast selects String.valueOf(Object); for example, links to bugs 7 and 9 give
		// the list "7", "9".
		final List<String> bugIds = value.stream()
				.map(artifactLink -> String
						.valueOf((Object) artifactLink
								.getTarget()
								.getAttributeChecked(BugzillaArtifactHandleSchema.ID)))
				.collect(Collectors.toList());
		return new BugzillaArrayObject(bugIds);
	}

	@Override
	public @Nullable List<ArtifactLink> toEntityValue(final Entity entity, final Field<List<ArtifactLink>> field,
			final List<Long> value) {
		return value.stream()
				.map(bugId -> ArtifactLink.create(buildNewHandle(bugId)))
				.collect(Collectors.toList());
	}

	/**
	 * Builds a handle on which only the ID attribute is set here.
	 */
	private ArtifactHandle buildNewHandle(final Long bugId) {
		return handleBuilder.newEmptyBuilder().setAttribute(BugzillaArtifactHandleSchema.ID, bugId).create();
	}
}
