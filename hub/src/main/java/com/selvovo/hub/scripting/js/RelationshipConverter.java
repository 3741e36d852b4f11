package com.selvovo.hub.scripting.js;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Converts relationship maps to {@link ArtifactLink} and container maps to {@link ContainerLink}, and back.
 */
@Component
@Scope("prototype")
public class RelationshipConverter {

	/**
	 * This {@link Map} is required to handle links to new artifacts or containers which do not yet have an
	 * artifactId or containerId.
	 */
	private final BiMap<String, ArtifactLink> idToArtifactLink = Maps.synchronizedBiMap(HashBiMap.create());
	/**
	 * Each map pairs a generated id with one link in both directions, so the same link always
	 * yields the same id and a script-supplied id can be turned back into its link. Only this
	 * instance knows the ids.
	 */
	private final BiMap<String, ContainerLink> idToContainerLink = Maps.synchronizedBiMap(HashBiMap.create());

	/**
	 * Creates a new {@link RelationshipConverter}.
	 */
	public RelationshipConverter() {
		super();
	}

	/**
	 * Converts the given {@link Map} to an {@link ArtifactLink}.
	 * 
	 * @param relationship
	 *            the {@link Map} to convert.
	 * @return the {@link ArtifactLink} or {@link Optional#empty()} if the {@link ArtifactLink} can't be determined.
	 * @throws NullPointerException
	 *             if {@code relationship} is {@code null}.
	 * @throws IllegalArgumentException
	 *             if {@code relationship} is not valid (for example, if {@link Map#containsKey(Object)} returns
	 *             {@code false} for {@code "id"}).
	 */
	public Optional<ArtifactLink> toArtifactLink(final Map<String, String> relationship) {
		checkNotNull(relationship, "Must provide a relationship object.");
		// A present "id" key mapped to null passes this check and then simply finds no link.
		checkArgument(relationship.containsKey("id"), "Must provide a valid relationship object.");

		final String relationshipId = relationship.get("id");
		// Empty when the id was never issued by this converter, for example one invented by the
		// script or issued by another prototype instance.
		return Optional.ofNullable(idToArtifactLink.get(relationshipId));
	}

	/**
	 * Converts the given {@link ArtifactLink} to a {@link Map}.
	 * 
	 * @param artifactLink
	 *            the {@link ArtifactLink} to convert.
	 * @return the converted {@link ArtifactLink} or {@code null} if {@code artifactLink} is {@code null}.
	 */
	@Nullable
	public Map<String, String> toRelationship(@Nullable final ArtifactLink artifactLink) {
		if (artifactLink == null) {
			return null;
		}

		// The inverse view keys by link, so a link that is equal to one seen before reuses its id
		// instead of getting a new UUID. The synchronized wrapper keeps the two directions
		// consistent under concurrent calls.
		final String relationshipId = idToArtifactLink.inverse()
				.computeIfAbsent(artifactLink, (link) -> UUID.randomUUID()
						.toString());

		// Only the generated id is exposed to the script; the link itself stays in the map.
		return newRelationship(relationshipId);
	}

	/**
	 * Converts the given {@link Map} to an {@link ContainerLink}.
	 * 
	 * @param container
	 *            the {@link Map} to convert.
	 * @return the {@link ContainerLink} or {@link Optional#empty()} if the {@link ContainerLink} can't be determined.
	 * @throws NullPointerException
	 *             if {@code container} is {@code null}.
	 * @throws IllegalArgumentException
	 *             if {@code container} is not valid (for example, if {@link Map#containsKey(Object)} returns
	 *             {@code false} for {@code "id"}).
	 */
	public Optional<ContainerLink> toContainerLink(final Map<String, String> container) {
		checkNotNull(container, "Must provide a container object.");
		checkArgument(container.containsKey("id"), "Must provide a valid container object.");

		final String containerId = container.get("id");
		return Optional.ofNullable(idToContainerLink.get(containerId));
	}

	/**
	 * Converts the given {@link ContainerLink} to a {@link Map}.
	 * 
	 * @param containerLink
	 *            the {@link ContainerLink} to convert.
	 * @return the converted {@link ContainerLink} or {@code null} if {@code containerLink} is {@code null}.
	 */
	@Nullable
	public Map<String, String> toContainer(@Nullable final ContainerLink containerLink) {
		if (containerLink == null) {
			return null;
		}

		// Same reuse rule as for artifact links: equal container links share one id.
		final String containerId = idToContainerLink.inverse()
				.computeIfAbsent(containerLink, (link) -> UUID.randomUUID()
						.toString());

		// Unlike a relationship, a container also carries its summary for the script to read.
		return newContainer(containerId, containerLink);
	}

	/**
	 * Converts all {@link ArtifactLink}, {@link ContainerLink}. {@link List<ArtifactLink>} and
	 * {@link List<ContainerLink>} fields in {@code transformedArtifact} and returns a new {@link Map} with the converted
	 * links.
	 * 
	 * @param transformedArtifact
	 *            the artifact to convert link fields for.
	 * @param artifact
	 *            the {@link Entity} to use to retrieve the {@link ArtifactLink}, {@link ContainerLink},
	 *            {@link List<ArtifactLink>} and {@link List<ContainerLink>} fields.
	 * @return a new {@link Map} with all converted {@link ArtifactLink}, {@link ContainerLink}, {@link List}
	 *         <{@link ArtifactLink}> and {@link List}< {@link ContainerLink}> fields.
	 * @throws NullPointerException
	 *             if {@code transformedArtifact} or {@code artifact} is {@code null}.
	 */
	public Map<String, Object> convertRelationships(final Map<String, Object> transformedArtifact,
			final Entity artifact) {
		checkNotNull(transformedArtifact, "Must provide a transformedArtifact");
		checkNotNull(artifact, "Must provide an artifact");

		// The caller's map is never modified; all conversions write into this copy.
		final Map<String, Object> transformedArtifactWorkingCopy = new HashMap<>(transformedArtifact);

		// Single-valued fields are matched by type, list fields by component type, so each field
		// is converted by at most one of the passes that follow.
		FieldIterable.from(artifact)
				.type(ArtifactLink.class)
				.stream()
				.map(Field::getIdentity)
				.forEach(fieldId -> convertArtifactLink(transformedArtifactWorkingCopy, fieldId));
		FieldIterable.from(artifact)
				.componentType(ArtifactLink.class)
				.stream()
				.map(Field::getIdentity)
				.forEach(fieldId -> convertMultiArtifactLinkField(transformedArtifactWorkingCopy, fieldId));

		FieldIterable.from(artifact)
				.type(ContainerLink.class)
				.stream()
				.map(Field::getIdentity)
				.forEach(fieldId -> convertContainerLink(transformedArtifactWorkingCopy, fieldId));
		FieldIterable.from(artifact)
				.componentType(ContainerLink.class)
				.stream()
				.map(Field::getIdentity)
				.forEach(fieldId -> convertMultiContainerLinkField(transformedArtifactWorkingCopy, fieldId));

		// The result cannot be modified, so scripts or callers cannot add entries after
		// conversion.
		return Collections.unmodifiableMap(transformedArtifactWorkingCopy);
	}

	private void convertMultiArtifactLinkField(final Map<String, Object> transformedArtifactWorkingCopy,
			final String fieldId) {
		@SuppressWarnings("unchecked")
		final List<ArtifactLink> relationships = (List<ArtifactLink>) transformedArtifactWorkingCopy.get(fieldId);
		// A missing or null field is left as is; a null element inside the list stays null in the
		// converted list.
		if (relationships != null) {
			final List<Map<String, String>> relations = relationships.stream()
					.map(this::toRelationship)
					.collect(Collectors.toList());

			transformedArtifactWorkingCopy.put(fieldId, relations);
		}
	}

	private void convertMultiContainerLinkField(final Map<String, Object> transformedArtifactWorkingCopy,
			final String fieldId) {
		@SuppressWarnings("unchecked")
		final List<ContainerLink> containers = (List<ContainerLink>) transformedArtifactWorkingCopy.get(fieldId);

		if (containers != null) {
			final List<Map<String, String>> containerList = containers.stream()
					.map(this::toContainer)
					.collect(Collectors.toList());

			transformedArtifactWorkingCopy.put(fieldId, containerList);
		}
	}

	private void convertArtifactLink(final Map<String, Object> transformedArtifactWorkingCopy, final String fieldId) {
		final ArtifactLink relationship = (ArtifactLink) transformedArtifactWorkingCopy.get(fieldId);
		// A null value is left unconverted rather than turned into a map.
		if (relationship != null) {
			transformedArtifactWorkingCopy.put(fieldId, toRelationship(relationship));
		}
	}

	private void convertContainerLink(final Map<String, Object> transformedArtifactWorkingCopy, final String fieldId) {
		final ContainerLink container = (ContainerLink) transformedArtifactWorkingCopy.get(fieldId);

		if (container != null) {
			transformedArtifactWorkingCopy.put(fieldId, toContainer(container));
		}
	}

	private Map<String, String> newRelationship(final String relationshipId) {
		return ImmutableMap.<String, String> builder()
				.put("id", relationshipId)
				.build();
	}

	private Map<String, String> newContainer(final String containerId, final ContainerLink containerLink) {
		final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		builder.put("id", containerId);
		// ImmutableMap rejects null values, so a container link with a null summary makes this
		// throw.
		builder.put("summary", containerLink.getSummary());

		return builder.build();
	}

}
