/*
 * Enumerates the seven Jira Align artifact types, each carrying a framework id, a display label, a
 * REST endpoint segment and a web location path. A type converts to a ValueWithLabel of its id and
 * label, and converts back by matching on the id alone. The enum also answers whether capabilities
 * are enabled for a repository.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.stream.Stream;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public enum JiraAlignTypes implements ValueWithLabels.ToValueWithLabel {
	FEATURE("feature", "Feature", "features", "requestgrid?RequestID"),
	STORY("story", "Story", "stories", "StoryGrid?StoryID"),
	EPIC("epic", "Epic", "epics", "EpicGrid?EpicID"),
	DEFECT("defect", "Defect", "defects", "DefectsGrid?BugID"),
	CAPABILITY("capability", "Capability", "capabilities", "CapabilitiesGrid?CapabilityID"),
	THEME("theme", "Theme", "themes", "ThemeGrid?ThemeID"),
	TASK("task", "Task", "tasks", "TaskGrid?TaskID");

	private final String id;
	private final String label;
	private final String apiEndpoint;
	private final String locationPath;

	private JiraAlignTypes(final String id, final String label, final String apiEndpoint, final String locationPath) {
		this.id = id;
		this.label = label;
		this.apiEndpoint = apiEndpoint;
		this.locationPath = locationPath;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getApiEndpoint() {
		return apiEndpoint;
	}

	public String getLocationPath() {
		return locationPath;
	}

	@Override
	public @NonNull ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, label);
	}

	public static @Nullable JiraAlignTypes fromValueWithLabel(ValueWithLabel type) {
		return fromId(type.getId());
	}

	/**
	 * Scans all constants in order; an id matching none, for example "bug", returns null instead
	 * of throwing, which makes the JiraAlignIs*Type conditions return false.
	 */
	public static @Nullable JiraAlignTypes fromId(@SuppressWarnings("null") final String typeId) {
		return Stream.of(values()).filter(v -> v.id.equals(typeId)).findFirst().orElse(null);
	}
	
	/**
	 * Capabilities stay enabled unless DISABLE_CAPABILITY is explicitly true; a null or false
	 * value both leave them supported.
	 */
	public static boolean isCapabilitySupported(final ArtifactRepository repository) {
		return !Boolean.valueOf(true).equals(repository.getAttribute(JiraAlignRepositorySchema.DISABLE_CAPABILITY));
	}
}
