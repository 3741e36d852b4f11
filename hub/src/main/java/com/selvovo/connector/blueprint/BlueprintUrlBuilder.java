package com.selvovo.connector.blueprint;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.types.ValueWithLabel;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds the server-relative URLs of the Blueprint REST API for projects, types, users and
 * version control.
 */
public class BlueprintUrlBuilder {

	/**
	 * Every URL is relative to the server and starts with this root, such as "/api/v1/projects".
	 */
	private static final String API_ROOT = "/api/v1";

	@Nullable
	private String projectId;

	@Nullable
	private String typeId;

	/**
	 * Build a URL for the given project.
	 * 
	 * @param project
	 */
	public BlueprintUrlBuilder forProject(ValueWithLabel project) {
		// Replaces any earlier project. The builder returns itself so calls chain, as in
		// forProject(p).forType(t).toTypeMetadataUrl().
		this.projectId = project.getId();
		return this;
	}

	/**
	 * Build a URL for the given artifact type of the project.
	 * 
	 * @param type
	 */
	public BlueprintUrlBuilder forType(ValueWithLabel type) {
		this.typeId = type.getId();
		return this;
	}

	/**
	 * List the projects
	 */
	public String toProjectListUrl() {
		return API_ROOT + "/projects";
	}

	/**
	 * List the users
	 */
	public String toUserListUrl() {
		return API_ROOT + "/users";
	}

	/**
	 * Publish pending changes
	 */
	public String toPublishUrl() {
		return API_ROOT + "/vc/publish";
	}

	/**
	 * Discard pending changes
	 */
	public static String toDiscardUrl() {
		// Needs neither project nor type, so it can be called without a builder.
		return API_ROOT + "/vc/discard";
	}

	/**
	 * List the artifact types of the project
	 */
	public String toTypeListUrl() {
		return toProjectUrl().append("/artifacttypes").toString();
	}

	/**
	 * Get the description of one artifact type of the project
	 */
	public String toTypeMetadataUrl() {
		// The type must be set first, otherwise this throws IllegalStateException.
		Preconditions.checkState(!Strings.isNullOrEmpty(typeId), "Type id is required to build URL");
		// With project id "12" and type id "7" this gives "/api/v1/projects/12/artifacttypes/7".
		return toProjectUrl().append("/artifacttypes/").append(typeId).toString();
	}

	/**
	 * Get the top-level children of the project
	 */
	public String toProjectChildrenUrl() {
		return toProjectUrl().append("/children").toString();
	}

	/**
	 * The project URL, for subclasses to append to; the project must be set first.
	 */
	protected StringBuilder toProjectUrl() {
		// Throws IllegalStateException when no project was set or its id is null or empty. Each
		// call returns a new builder, so what a caller appends never leaks into later URLs.
		Preconditions.checkState(!Strings.isNullOrEmpty(projectId), "Project id is required to build URL");
		return new StringBuilder(API_ROOT).append("/projects/").append(projectId);
	}
}
