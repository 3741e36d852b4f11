/*
 * Describes a chapter's content: a type string, a free-form properties map and optional style id,
 * content id and name, with their JSON names set by Gson annotations. The typed getters read fixed
 * keys from the properties map and turn a present value into a string or long. A missing key gives
 * null. The package-private constructor builds new content from a size and chapter type; the
 * public one takes every value as given.
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class IRiseChapterContent {

    /**
     * getChapterType returns the stored type only when it equals one of these four; any other
     * value gives null.
     */
    private static final List<String> SUPPORTED_CHAPTER_TYPES = ImmutableList.of("PAGE", "TEMPLATE", "MASTER", "CLOUD");

    /**
     * The same keys are used when size is written in the constructor and when it is read back.
     */
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";

    @SerializedName("type")
    private final String type;

    @SerializedName("properties")
    private final Map<String, Object> properties;

    @SerializedName("styleId")
    private String styleId;

    @SerializedName("id")
    private String contentId;

    @SerializedName("name")
    private String name;


    /**
     * The chapter type's id becomes the type string and both sizes are stored as Long values;
     * name, style id and content id stay null.
     */
    IRiseChapterContent(long width, long height, ValueWithLabel chapterType) {
        properties = new HashMap<>();
        this.type = chapterType.getId();
        properties.put(WIDTH, width);
        properties.put(HEIGHT, height);
    }

    public IRiseChapterContent(String name, String styleId, String type, Map<String, Object> properties) {
        this.name = name;
        this.styleId = styleId;
        this.type = type;
        this.properties = properties;
    }

    @Nullable
    public String getChapterType() {
        // Matching is exact and case-sensitive: a type of "PAGE" returns "PAGE", while "page" or
        // "FORM" returns null.
        return SUPPORTED_CHAPTER_TYPES.stream()
                .filter(t -> t.equals(type))
                .findFirst()
                .orElse(null);
    }

    @Nullable
    public Long getWidth() {
        // Returns null when the width entry is missing.
        Object width = properties.get(WIDTH);
        // Parsing the value's text accepts a stored Long or any other value whose text is a whole
        // number; e.g. 800 gives 800L. Text that is not a whole number makes Long.valueOf throw
        // NumberFormatException.
        return width == null ? null : Long.valueOf(width.toString());
    }

    @Nullable
    public Long getHeight() {
        Object height = properties.get(HEIGHT);
        // Same rules as getWidth: a missing entry gives null, and any other value is parsed from
        // its text.
        return height == null ? null : Long.valueOf(height.toString());
    }

    @NonNull
    public Map<String, Object> getProperties() {
        // Callers get an immutable copy, so they cannot change the content's map; a null map gives
        // an empty one. ImmutableMap.copyOf throws NullPointerException on a null value.
        if (properties != null) {
            return ImmutableMap.copyOf(properties);
        }
        return ImmutableMap.of();
    }

    @Nullable
    public String getStyleId() {
        return styleId;
    }

    @Nullable
    public String getContentId() {
        return contentId;
    }

    @Nullable
    public String getHorizontalScroll() {
        Object hscroll = properties.get("horizontalScroll");
        // Returns the text form of the stored value, whatever type the value has.
        return hscroll == null ? null : properties.get("horizontalScroll").toString();
    }

    @Nullable
    public String getMedia() {
        Object media = properties.get("media");
        // Same pattern as the other getters: the text of a present value, or null when it is
        // missing.
        return media == null ? null : media.toString();
    }

    @Nullable
    public String getAlign() {
        Object align = properties.get("align");
        return align == null ? null : align.toString();
    }

    @Nullable
    public String getVerticalScroll() {
        Object vscroll = properties.get("verticalScroll");
        return vscroll == null ? null : vscroll.toString();
    }

    @Nullable
    public String getClip() {
        Object clip = properties.get("clip");
        return clip == null ? null : clip.toString();
    }

    @Override
    public String toString() {
        // Lists the name, content id, properties, type and style id for logging and debugging.
        return MoreObjects.toStringHelper(this)
            .add("name", name)
            .add("id", contentId)
            .add("properties", properties)
            .add("type", type)
            .add("styleId", styleId)
            .toString();
    }
}
