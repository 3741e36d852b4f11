package com.selvovo.artifacts;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Identifies an artifact in a repository by the values of the connector's handle schema. Handles are equal by
 * repository and values.
 */
public final class ArtifactHandle extends Entity {

	private final ArtifactRepositoryHandle repositoryHandle;

	ArtifactHandle(ArtifactHandleBuilder builder) {
		super(builder.getSchema(), builder);
		this.repositoryHandle = builder.getRepositoryHandle();
	}

	public static ArtifactHandleBuilder builder(ArtifactConnector connector, ArtifactRepository repository) {
		return builder(connector, repository.toHandle());
	}

	public static ArtifactHandleBuilder builder(ArtifactConnector connector, ArtifactRepositoryHandle repositoryHandle) {
		Preconditions.checkNotNull(connector, "Must provide a connector");
		return new ArtifactHandleBuilder(connector.getArtifactHandleSchema(), repositoryHandle);
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	/**
	 * The handle's values for people to read, for example "ID: 12, Project: Alpha".
	 */
	public String getDisplayString() {
		// Empty fields are left out, so a handle with only ID 12 gives "ID: 12".
		return getSchema().getFields().stream().filter(field -> !isAttributeEmpty(field))
				.map(field -> MessageFormat.format("{0}: {1}", field.getLabel(), getAttribute(field)))
				.collect(Collectors.joining(", "));
	}

	/**
	 * Keyed by field identity, so handles built against distinct Field instances with equal
	 * identities compare equal.
	 */
	private Map<String, Object> valuesByIdentity() {
		Map<String, Object> values = new LinkedHashMap<>();
		attributes.forEach((field, value) -> values.put(field.getIdentity(), value));
		return values;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ArtifactHandle)) {
			return false;
		}
		ArtifactHandle other = (ArtifactHandle) obj;
		// Equal values in different repositories are different artifacts.
		return repositoryHandle.equals(other.repositoryHandle) && valuesByIdentity().equals(other.valuesByIdentity());
	}

	@Override
	public int hashCode() {
		// Built from the same parts as equals, so equal handles hash alike.
		return Objects.hash(repositoryHandle, valuesByIdentity());
	}

	@Override
	public String toString() {
		MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this).add("repository", repositoryHandle);
		for (Field<?> field : getSchema().getFields()) {
			// Unlike getDisplayString, empty fields are listed too.
			helper.add(field.getIdentity(), attributes.get(field));
		}
		return helper.toString();
	}
}
