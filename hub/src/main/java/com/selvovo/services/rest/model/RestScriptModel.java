package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A script (extension) in REST form. All properties start null.
 */
public class RestScriptModel {

	/**
	 * Plain bean with no checks: every property starts null, and each setter accepts null.
	 */
	private String id;
	private String name;
	private String description;
	private RestScriptType type;
	private String content;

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
	public RestScriptType getType() {
		return type;
	}

	/**
	 * Type and content are set independently; nothing here checks that the content suits the type.
	 */
	public void setType(@Nullable RestScriptType type) {
		this.type = type;
	}

	/**
	 * The script source text.
	 */
	@Nullable
	public String getContent() {
		return content;
	}

	public void setContent(@Nullable String content) {
		this.content = content;
	}

}
