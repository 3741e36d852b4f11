/*
 * Static helpers that turn Tosca container objects into container links. A link either carries the
 * container's unique id, or carries an artifact handle made from that id and the workspace. Link
 * summaries come from the object's NodePath: folder types keep only the last path segment, and a
 * slash preceded by an odd number of backslashes counts as escaped, not as a separator. The class
 * also parses revision strings and reads a container id back out of a link.
 */
package com.selvovo.connector.tricentis.tosca;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchemaScope;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public final class ToscaUtils {

	/**
	 * Asks the supplier for a fresh builder for each container, so no builder state is carried
	 * from one link into the next.
	 */
	public static List<ContainerLink> toContainerLinks(List<ToscaObject> containerObjects,
			Supplier<ContainerLinkBuilder> builderSupplier, ToscaTypeEnum type) {
		return containerObjects.stream().map(container -> {
			return toContainerLink(container, builderSupplier.get(), type);
		}).collect(Collectors.toList());
	}

	public static ContainerLink toContainerLink(ToscaObject container, ContainerLinkBuilder builder,
			ToscaTypeEnum type) {
		String summary = toSummary(container, type);
		return builder.id(container.getUniqueId()).summary(summary).create();
	}

	/**
	 * Unlike toContainerLinks, the one builder given here is passed to every element. Each call
	 * sets target and summary on it and then creates the link.
	 */
	public static List<ContainerLink> toArtifactHandleContainerLinks(List<ToscaObject> containerObjects,
			ContainerLinkBuilder builder, ArtifactHandleBuilder handleBuilder, ValueWithLabel workspace,
			ToscaTypeEnum type) {
		return containerObjects.stream().map(container -> {
			return toArtifactHandleContainerLink(container.getUniqueId(), builder, handleBuilder, workspace,
					toSummary(container, type));
		}).collect(Collectors.toList());
	}

	public static ContainerLink toArtifactHandleContainerLink(String containerUniqueId, ContainerLinkBuilder builder,
			ArtifactHandleBuilder handleBuilder, ValueWithLabel workspace, String summary) {
		// The handle holds only the unique id and workspace, taken from an empty builder, so no
		// attributes of earlier handles carry over.
		ArtifactHandle artifactHandle = handleBuilder.newEmptyBuilder()
				.setAttribute(ToscaArtifactHandleSchema.UNIQUE_ID, containerUniqueId)
				.setAttribute(ToscaArtifactHandleSchema.WORKSPACE, workspace).create();
		builder.target(artifactHandle);
		builder.summary(summary);
		return builder.create();
	}

	/**
	 * A null value fails with a NullPointerException, text that is not a number fails in
	 * parseLong, and a negative number fails checkState. Only a value of 0 or more becomes a
	 * number-based revision.
	 */
	public static Revision createRevision(@Nullable String value) {
		long revision = Long.parseLong(Preconditions.checkNotNull(value, "Revision cannot be null")); //$NON-NLS-1$
		Preconditions.checkState(revision >= 0,
				"Trying to create a revision for a new object that has not been checked in. Use Tosca Commander to check in all changes in the workspace."); //$NON-NLS-1$
		return Revision.numberBased(revision);
	}

	/**
	 * Applies the same checks as createRevision without throwing, so callers can test a value
	 * before creating the revision.
	 */
	public static boolean canCreateRevision(@Nullable String value) {
		if (value == null) {
			return false;
		}
		Long revision = Longs.tryParse(value);
		if (revision == null) {
			return false;
		}
		return revision >= 0;
	}

	public static ToscaTypeEnum getToscaType(Entity entity) {
		return ToscaTypeEnum.from(entity.getAttributeChecked(ToscaArtifactSchemaScope.TYPE).getId());
	}

	/**
	 * Example: for a TestCaseFolder with NodePath "Tests/Login\/Logout", the last real slash is at
	 * index 5, so the summary becomes "Login\/Logout" before unescaping. Non-folder types keep the
	 * whole path.
	 */
	public static String toSummary(ToscaObject container, ToscaTypeEnum type) {
		String summary = container.getAttributesAsMap().get("NodePath"); //$NON-NLS-1$
		if (summary == null) {
			return container.getUniqueId();
		}

		int lastIndexOfSlash = getLastIndexOfSlash(summary);
		// A separator at index 0 is not stripped, so a path like "/Root" keeps its leading slash.
		if (isHierarchicalContainerType(type) && lastIndexOfSlash > 0) {
			summary = summary.substring(lastIndexOfSlash + 1);
		}
		// A path ending in a separator leaves an empty segment, so the unique id is used instead.
		if (summary.isEmpty()) {
			return container.getUniqueId();
		}
		return ToscaNodePath.withUnescapedSlashes(summary);
	}

	/**
	 * Steps back past escaped slashes. At -1 the backslash count is 0, so the loop always stops.
	 */
	private static int getLastIndexOfSlash(String nodePath) {
		int lastIndexOfSlash = nodePath.lastIndexOf('/');
		while (isPartOfForwardSlash(nodePath, lastIndexOfSlash)) {
			lastIndexOfSlash = nodePath.substring(0, lastIndexOfSlash).lastIndexOf('/');
		}
		return lastIndexOfSlash;
	}

	/**
	 * An even run of backslashes escapes only the backslashes themselves, so the slash is still a
	 * real separator.
	 */
	private static boolean isPartOfForwardSlash(String summary, int indexOfSlash) {
		int countOfContinuousPrecedingBackslashChars = getCountOfContinuousPrecedingBackslashChars(summary,
				indexOfSlash);
		return isPrecededByAnOddNumberOfBackslashes(countOfContinuousPrecedingBackslashChars);
	}

	private static int getCountOfContinuousPrecedingBackslashChars(String summary, int indexOfSlash) {
		int countOfBackslashChars = 0;
		for (int i = indexOfSlash - 1; i >= 0; i--) {
			char precedingChar = summary.charAt(i);
			if (precedingChar == '\\') {
				countOfBackslashChars++;
			} else {
				break;
			}
		}
		return countOfBackslashChars;
	}

	private static boolean isPrecededByAnOddNumberOfBackslashes(int countOfContinuousPrecedingBackslashChars) {
		return countOfContinuousPrecedingBackslashChars % 2 != 0;
	}

	private static boolean isHierarchicalContainerType(ToscaTypeEnum type) {
		return ToscaTypeEnum.TC_FOLDER == type
				|| ToscaTypeEnum.TEST_CASE_FOLDER == type
				|| ToscaTypeEnum.EXECUTION_LIST_FOLDER == type;
	}

	/**
	 * Prefers the link's id. The target handle's UNIQUE_ID is used only when the id is null and a
	 * target exists. If both are null, checkNotNull throws.
	 */
	public static String getContainerLinkTargetHandleOrIdValue(ContainerLink containerLink) {
		Object containerId;
		if (containerLink.getId() == null && containerLink.getTarget() != null) {
			containerId = Preconditions.checkNotNull(containerLink.getTarget())
					.getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);
		} else {
			containerId = Preconditions.checkNotNull(containerLink.getId());
		}
		return (String) containerId;
	}

	private ToscaUtils() {
	}
}
