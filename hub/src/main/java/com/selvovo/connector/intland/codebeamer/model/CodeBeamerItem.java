/*
 * Models a tracker item read from JSON through Gson's SerializedName mappings. It adds version,
 * tracker, text, timestamps, enum-valued fields, people, comments and hierarchy to the uri and
 * name inherited from CodeBeamerObject. Collection and map getters hand out snapshots that are
 * never null. Scalar getters return the raw field, which is null when the JSON lacked the key. The
 * map marked DynamicAttributes is read by key through getOtherProperty, and toString reuses the
 * parent's helper hook so every field appears in one line.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerItem extends CodeBeamerObject {

	@SerializedName("version")
	private Long version;
	@SerializedName("tracker")
	private CodeBeamerTypeReference typeReference;
	@SerializedName("description")
	private String description;
	@SerializedName("submittedAt")
	private String submittedAt;
	@SerializedName("modifiedAt")
	private String modifiedAt;
	@SerializedName("priority")
	private CodeBeamerEnumValue priority;
	@SerializedName("resolution")
	private CodeBeamerEnumValue resolution;
	@SerializedName("severity")
	private CodeBeamerEnumValue severity;
	@SerializedName("status")
	private CodeBeamerEnumValue status;
	/**
	 * submitter and modifier are kept as untyped maps rather than a model class, so callers look
	 * up their entries by key themselves.
	 */
	@SerializedName("submitter")
	private Map<?, ?> submitter;
	@SerializedName("comments")
	private List<CodeBeamerComment> comments;
	@SerializedName("modifier")
	private Map<?, ?> modifier;
	@SerializedName("parent")
	private CodeBeamerObject parent;
	@SerializedName("children")
	private List<CodeBeamerObject> children;

	@DynamicAttributes
	private Map<String, Object> otherProperties;

	@Nullable
	public Long getVersion() {
		return version;
	}

	@Nullable
	public CodeBeamerTypeReference getTypeReference() {
		return typeReference;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public String getSubmittedAt() {
		return submittedAt;
	}

	@Nullable
	public String getModifiedAt() {
		return modifiedAt;
	}

	@Nullable
	public CodeBeamerEnumValue getPriority() {
		return priority;
	}

	@Nullable
	public CodeBeamerEnumValue getResolution() {
		return resolution;
	}

	@Nullable
	public CodeBeamerEnumValue getSeverity() {
		return severity;
	}

	@Nullable
	public CodeBeamerEnumValue getStatus() {
		return status;
	}

	/**
	 * Copies into a LinkedHashMap before wrapping, so the caller gets a snapshot in the original
	 * iteration order that later changes to the field do not reach. A missing modifier yields an
	 * empty map instead of null.
	 */
	@NonNull
	public Map<?, ?> getModifier() {
		return modifier != null ? Collections.unmodifiableMap(new LinkedHashMap<Object, Object>(modifier)) : ImmutableMap.<Object, Object> of();
	}

	@NonNull
	public Map<?, ?> getSubmitter() {
		return submitter != null ? Collections.unmodifiableMap(new LinkedHashMap<Object, Object>(submitter)) : ImmutableMap.<Object, Object> of();
	}

	/**
	 * Returns an immutable copy, or an empty list when the JSON had no comments.
	 * ImmutableList.copyOf throws NullPointerException if the list holds a null element.
	 */
	@NonNull
	public List<CodeBeamerComment> getComments() {
		return comments != null ? ImmutableList.copyOf(comments) : ImmutableList.<CodeBeamerComment> of();
	}

	@Nullable
	public CodeBeamerObject getParent() {
		return parent;
	}

	@NonNull
	public List<CodeBeamerObject> getChildren() {
		return children != null ? ImmutableList.copyOf(children) : ImmutableList.<CodeBeamerObject> of();
	}

	@Override
	public String toString() {
		return createToStringHelper().toString();
	}

	/**
	 * Overrides the parent hook so toString in both classes prints the full field set. uri and
	 * name come through the getters because those fields are private to CodeBeamerObject.
	 * otherProperties is printed under the label customProperties.
	 */
	@Override
	protected MoreObjects.ToStringHelper createToStringHelper() {
		return MoreObjects.toStringHelper(this)
				.add("uri", getUri())
				.add("version", version)
				.add("typeReference", typeReference)
				.add("name", getName())
				.add("description", description)
				.add("modifiedAt", modifiedAt)
				.add("submittedAt", submittedAt)
				.add("priority", priority)
				.add("resolution", resolution)
				.add("severity", severity)
				.add("status", status)
				.add("submitter", submitter)
				.add("modifier", modifier)
				.add("parent", parent)
				.add("children", children)
				.add("comments", comments)
				.add("customProperties", otherProperties);
	}

	/**
	 * Returns null both when no extra properties were read and when the key is absent, so callers
	 * cannot tell those cases apart.
	 */
	@Nullable
	public Object getOtherProperty(String key) {
		Object returnValue;
		if (otherProperties != null) {
			returnValue = otherProperties.get(key);
		} else {
			returnValue = null;
		}
		return returnValue;
	}

}
