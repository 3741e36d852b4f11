package com.selvovo.services.rest.model;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Artifact model in REST form: its artifact schema, optional test step and worklog schemas, and its
 * capabilities given by name. All properties start null.
 */
public class RestArtifactModel {

	private String id;
	private String name;
	private String description;
	private RestSchema schema;
	private RestSchema testStepSchema;
	private RestSchema worklogSchema;
	/**
	 * Held by reference: setCapabilities does not copy the set, so later changes by the caller
	 * show here.
	 */
	private Set<String> capabilities;

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public void setName(@Nullable String name) {
		this.name = name;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	public void setDescription(@Nullable String description) {
		this.description = description;
	}

	@Nullable
	public RestSchema getSchema() {
		return schema;
	}

	public void setSchema(@Nullable RestSchema schema) {
		this.schema = schema;
	}

	/**
	 * Null when the model has no test step schema.
	 */
	@Nullable
	public RestSchema getTestStepSchema() {
		return testStepSchema;
	}

	public void setTestStepSchema(@Nullable RestSchema testStepSchema) {
		this.testStepSchema = testStepSchema;
	}

	/**
	 * Null when the model has no worklog schema.
	 */
	@Nullable
	public RestSchema getWorklogSchema() {
		return worklogSchema;
	}

	public void setWorklogSchema(@Nullable RestSchema worklogSchema) {
		this.worklogSchema = worklogSchema;
	}

	/**
	 * Capability names, as the constant names of the service capabilities.
	 */
	@Nullable
	public Set<String> getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(@Nullable Set<String> capabilities) {
		this.capabilities = capabilities;
	}

}
