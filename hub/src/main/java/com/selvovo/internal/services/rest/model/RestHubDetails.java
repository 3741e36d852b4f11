/*
 * Gathers details about the running hub for a REST response: versions, availability, system
 * properties, classpath entries, an optional license map, a data source description and runtime
 * values. The constructor throws NullPointerException for a null in any argument except the
 * license. It copies the properties and the classpath list, so later changes to the caller's
 * collections do not show here.
 */
package com.selvovo.internal.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.hub.version.HubVersion;
import com.selvovo.hub.version.SdkConnectorsVersionProperties;
import com.selvovo.services.rest.model.HubAvailability;
import com.selvovo.services.rest.model.RestDataSourceDescription;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.annotation.Nullable;

public class RestHubDetails {
	private final HubVersion version;
	private final SdkConnectorsVersionProperties sdkConnectorsVersion;
	private final HubAvailability availability;
	private final List<ClasspathEntry> classpathEntries;
	private final Map<String, String> systemProperties;
	@Nullable
	private final Map<String, Object> license;
	/**
	 * When Gson writes this object, it uses the key data-source for this field instead of the
	 * field name.
	 */
	@SerializedName("data-source")
	private final RestDataSourceDescription dataSource;
	private final Map<String, String> runtime;

	public RestHubDetails(HubVersion version, SdkConnectorsVersionProperties sdkConnectorsVersion,
			HubAvailability availability, Map<String, String> systemProperties,
			List<ClasspathEntry> classpathEntries, @Nullable Map<String, Object> license,
			RestDataSourceDescription dataSourceName, Map<String, String> runtime) {
		this.version = Preconditions.checkNotNull(version);
		this.sdkConnectorsVersion = Preconditions.checkNotNull(sdkConnectorsVersion);
		this.availability = Preconditions.checkNotNull(availability);
		// Copied into a TreeMap so the properties come out sorted by key, for example java.version
		// before os.name, and later changes by the caller do not show here.
		this.systemProperties = new TreeMap<String, String>(systemProperties);
		// Takes a snapshot of the list and throws NullPointerException on a null list or on any
		// null entry.
		this.classpathEntries = ImmutableList.copyOf(classpathEntries);
		this.license = license;
		this.dataSource = Preconditions.checkNotNull(dataSourceName);
		// Only null-checked, not copied: the stored map is the caller's own instance, so its later
		// changes are seen by getRuntime.
		this.runtime = Preconditions.checkNotNull(runtime);
	}

	public HubVersion getVersion() {
		return version;
	}

	public SdkConnectorsVersionProperties getSdkConnectorsVersion() {
		return sdkConnectorsVersion;
	}

	public HubAvailability getAvailability() {
		return availability;
	}

	public List<ClasspathEntry> getClasspathEntries() {
		// The list is already immutable, so it is returned as it is.
		return classpathEntries;
	}

	public Map<String, String> getSystemProperties() {
		// Each call returns a new immutable copy, so callers cannot change the stored map; the
		// copy keeps the TreeMap's sorted key order.
		return ImmutableMap.copyOf(systemProperties);
	}

	public Map<String, String> getRuntime() {
		// Also a new immutable copy on each call, taken from the caller's map as it is at the time
		// of the call.
		return ImmutableMap.copyOf(runtime);
	}

	@Nullable
	public Map<String, Object> getLicense() {
		return license;
	}

	public RestDataSourceDescription getDataSource() {
		return dataSource;
	}

}
