/*
 * Holds the three build properties read from the version resource and renders them as one JSON
 * line. The key constants serve both as lookup keys in HubVersionConfiguration and as Gson
 * serialized names of the fields.
 */
package com.selvovo.hub.version;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.TreeMap;

/**
 * Properties loaded from HubVersion.properties.
 */
public class HubVersionProperties {

	public static final String BUILD_TAG = "buildTag";
	public static final String GIT_VERSION = "gitVersion";
	public static final String MAVEN_VERSION = "mavenVersion";

	@SerializedName(BUILD_TAG)
	private final String buildTag;
	@SerializedName(GIT_VERSION)
	private final String gitVersion;
	@SerializedName(MAVEN_VERSION)
	private final String mavenVersion;

	public HubVersionProperties(String buildTag, String gitVersion, String mavenVersion) {
		super();
		this.buildTag = buildTag;
		this.gitVersion = gitVersion;
		this.mavenVersion = mavenVersion;
	}

	public String getBuildTag() {
		return buildTag;
	}

	public String getGitVersion() {
		return gitVersion;
	}

	public String getMavenVersion() {
		return mavenVersion;
	}

	/**
	 * Converts the properties to a single-line string.
	 */
	public String toLogString() {
		// HTML escaping is turned off so characters such as < or = in a tag or version appear
		// literally rather than as unicode escapes.
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		// TreeMap sorts the keys, so the output order is always buildTag, gitVersion,
		// mavenVersion.
		final Map<String, Object> keyToValue = new TreeMap<>();
		keyToValue.put(BUILD_TAG, buildTag);
		keyToValue.put(GIT_VERSION, gitVersion);
		keyToValue.put(MAVEN_VERSION, mavenVersion);
		return gson.toJson(keyToValue);
	}
}
