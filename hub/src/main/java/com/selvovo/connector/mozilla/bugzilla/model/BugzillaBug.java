/*
 * Gson model of a bug whose package-private fields can be looked up by attribute id through the
 * inherited reflective lookup. The private dynamic map and the public accessors are not part of
 * that lookup. getValueById checks the dynamic map first and falls back to the declared field, so
 * a dynamic entry with the same id wins.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaBug extends BugzillaConvertableModel {
    // Attributes not mapped to a declared field.
    @DynamicAttributes
    private final Map<String, Object> additionalFields = new HashMap<>();

    /**
     * Primitive, so a missing id reads as 0.
     */
    long id;
    @Nullable
    String creator;
    @Nullable
    List<String> alias;
    /**
     * The lookup id is the serialized name: getValueById("assigned_to") returns this field, while
     * "assignee" finds nothing unless the dynamic map holds that key.
     */
    @SerializedName("assigned_to")
    @Nullable
    String assignee;
    @Nullable
    String version;
    @SerializedName("dupe_of")
    @Nullable
    String duplicateOf;
    @Nullable
    String classification;
    @Nullable
    String resolution;
    @Nullable
    String priority;
    @Nullable
    String component;
    @Nullable
    String status;
    @Nullable
    String whiteboard;
    @SerializedName("creation_time")
    @Nullable
    String creationTimeDateAsString;
    @SerializedName("last_change_time")
    @Nullable
    String lastChangeTimeDateAsString;
    @Nullable
    String platform;
    @SerializedName("op_sys")
    @Nullable
    String opSys;
    @Nullable
    String url;
    @SerializedName("target_milestone")
    @Nullable
    String milestone;
    @SerializedName("qa_contact")
    @Nullable
    String qaContact;
    @Nullable
    String summary;
    @SerializedName("comment_is_private")
    boolean descriptionIsPrivate;
    @SerializedName("is_confirmed")
    boolean isConfirmed;
    @Nullable
    String severity;
    @Nullable
    String product;
    @SerializedName("is_cc_accessible")
    boolean isCcAccessible;
    @SerializedName("is_creator_accessible")
    boolean isCreatorAccessible;
    @Nullable
    List<String> keywords;
    @Nullable
    List<String> groups;
    @SerializedName("deadline")
    @Nullable
    String deadlineDateAsString;
    /**
     * Primitive doubles default to 0.0 when the key is missing, so an absent time and a zero time
     * look the same.
     */
    @SerializedName("estimated_time")
    double estimatedTime;
    @SerializedName("actual_time")
    double actualTime;
    @SerializedName("remaining_time")
    double remainingTime;
    @SerializedName("depends_on")
    @Nullable
    List<Long> dependsOn;
    @Nullable
    List<Long> blocks;
    @Nullable
    String description;

    @SerializedName("is_open")
    boolean isOpen;

    public long getId() {
        return this.id;
    }

    @Override
    @Nullable
    public Object getValueById(String attributeId) {
        // getOrDefault computes the reflective fallback even when the map already has the key. A
        // key stored with a null value returns null and does not fall back to the declared field.
        return additionalFields.getOrDefault(attributeId, super.getValueById(attributeId));
    }

}
