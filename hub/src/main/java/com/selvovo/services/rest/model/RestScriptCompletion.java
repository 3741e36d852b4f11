/*
 * Completion suggestion with a required value and score fixed at construction. Optional meta, name
 * and caption strings are set afterwards through setters and stay null until then.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import javax.annotation.Nullable;

public class RestScriptCompletion {

	private final String value;
	private final Number score;
	@Nullable
	private String meta;
	@Nullable
	private String name;
	@Nullable
	private String caption;

	/**
	 * A null value or score throws a NullPointerException. Number admits any boxed numeric type,
	 * so code that compares scores has to convert them, for example with doubleValue.
	 */
	public RestScriptCompletion(String value, Number score) {
		this.value = checkNotNull(value);
		this.score = checkNotNull(score);
	}

	public String getValue() {
		return value;
	}

	public Number getScore() {
		return score;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	@Nullable
	public String getMeta() {
		return meta;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Nullable
	public String getCaption() {
		return caption;
	}

}
