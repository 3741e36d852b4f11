/*
 * Gson-mapped artifact exchanged with the Blueprint service. Gson fills replies through the public
 * no-argument constructor, while the two static factories build outgoing artifacts, one keyed by
 * id and version and one by parent and artifact type, using private setters that nothing outside
 * this class can call. Every list getter returns a new immutable copy, or an empty list when the
 * JSON omitted the key, so callers never get a null list or change the artifact's own lists.
 */
package com.selvovo.connector.blueprint.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BlueprintArtifact extends BlueprintNamedObject {

	@SerializedName("ArtifactTypeId")
	private String typeId;
	@SerializedName("Attachments")
	private List<BlueprintAttachment> attachments;
	@SerializedName("Comments")
	private List<BlueprintTopLevelComment> comments;
	@SerializedName("ParentId")
	private String parentId;
	@SerializedName("Properties")
	private List<BlueprintProperty> properties;
	@SerializedName("Traces")
	private List<BlueprintTrace> traces;
	@SerializedName("BlueprintUrl")
	private String url;
	/**
	 * Primitive, so it reads 0 when the JSON omits Version.
	 */
	@SerializedName("Version")
	private long version;
	@SerializedName("Content")
	private String content;

	/**
	 * Only id, version and properties are set; every other field stays null.
	 */
	public static BlueprintArtifact createWithIdAndVersion(long id, long version,
			List<BlueprintProperty> customFields) {
		BlueprintArtifact artifact = new BlueprintArtifact(id, customFields);
		artifact.setVersion(version);
		return artifact;
	}

	public static BlueprintArtifact createWithParentAndArtifactType(String parent, String artifactType,
			List<BlueprintProperty> customFields) {
		BlueprintArtifact artifact = new BlueprintArtifact(customFields);
		artifact.setParentId(parent);
		artifact.setArtifactTypeId(artifactType);
		return artifact;
	}

	public BlueprintArtifact() {

	}

	/**
	 * Copies customFields into an immutable list, so later changes to the caller's list do not
	 * reach the artifact; a null list, or a null element in it, makes ImmutableList.copyOf throw
	 * NullPointerException.
	 */
	private BlueprintArtifact(List<BlueprintProperty> customFields) {
		this.properties = ImmutableList.copyOf(customFields);
	}

	private BlueprintArtifact(long id, List<BlueprintProperty> customFields) {
		// Sets the inherited id, which the public getId in BlueprintNamedObject returns.
		super(id);
		this.properties = ImmutableList.copyOf(customFields);
	}

	@Nullable
	public String getArtifactTypeId() {
		return typeId;
	}

	private void setArtifactTypeId(String typeId) {
		this.typeId = typeId;
	}

	@NonNull
	public List<BlueprintAttachment> getAttachments() {
		return attachments == null ? ImmutableList.<BlueprintAttachment> of()
				: ImmutableList.copyOf(attachments);
	}

	@NonNull
	public List<BlueprintTopLevelComment> getComments() {
		return comments == null ? ImmutableList.<BlueprintTopLevelComment> of()
				: ImmutableList.copyOf(comments);
	}

	private void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@NonNull
	public List<BlueprintProperty> getProperties() {
		return properties == null ? ImmutableList.<BlueprintProperty> of() : ImmutableList.copyOf(properties);
	}

	@NonNull
	public List<BlueprintTrace> getTraces() {
		return traces == null ? ImmutableList.<BlueprintTrace> of() : ImmutableList.copyOf(traces);
	}

	@Nullable
	public String getUrl() {
		return url;
	}

	public long getVersion() {
		return version;
	}

	private void setVersion(long version) {
		this.version = version;
	}

	@Nullable
	public String getContent() {
		return content;
	}

	/**
	 * Traces and the inherited id and name are not included in this text.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("url", url)
				.add("version", version)
				.add("typeId", typeId)
				.add("content", content)
				.add("parentId", parentId)
				.add("properties", properties)
				.add("comments", comments)
				.add("attachments", attachments)
				.toString();
	}

}
