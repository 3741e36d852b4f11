/*
 * Gson-mapped object used as the item type of search results; it can also be built from parts.
 * Named JSON keys map to typed fields, while attributes is a free-form map marked
 * DynamicAttributes. List and map getters return immutable copies, empty when the value is absent.
 * Children nest further objects of the same type, so a tree can be walked through getChildren.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldBuilders;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("null")
public class QaSymphonyObject {
    
    /**
     * Returns a fresh instance with every field null, so its list and map getters return empty
     * collections.
     */
    @NonNull
    public static QaSymphonyObject createEmptyObject() {
        return new QaSymphonyObject();
    }

    public QaSymphonyObject() {
        // empty constructor
    }

    /**
     * Only the given fields are set; id, links, formattedId and children stay null. The attributes
     * map is stored as passed, not copied.
     */
    public QaSymphonyObject(String name, Map<String, Object> attributes, String parentId,
            List<QaSymphonyProperty> properties, String description, QaSymphonyIdValueField testCase,
            QaSymphonyIdValueField status) {
        this.name = name;
        this.attributes = attributes;
        this.parentId = parentId;
        this.properties = properties;
        this.description = description;
        this.testCase = testCase;
        this.status = status;
    }

    @SerializedName("name")
    private @Nullable
    String name;

    @SerializedName("id")
    private @Nullable
    Long id;

    @SerializedName("description")
    private @Nullable
    String description;

    @SerializedName("parent_id")
    private @Nullable
    String parentId;

    @SerializedName("properties")
    private @Nullable
    List<QaSymphonyProperty> properties;

    @DynamicAttributes
    private Map<String, Object> attributes;

    @SerializedName("status")
    private @Nullable
    QaSymphonyIdValueField status;

    @SerializedName("test_case")
    private @Nullable
    QaSymphonyIdValueField testCase;

    @SerializedName("links")
    private @Nullable
    List<QaSymphonyLink> links;

    @SerializedName("pid")
    private @Nullable
    String formattedId;
    
    @SerializedName("children")
    private @Nullable
    List<QaSymphonyObject> children;

    public @Nullable
    String getName() {
        return name;
    }

    public @NonNull
    List<QaSymphonyObject> getChildren() {
        return children == null ? ImmutableList.of() : ImmutableList.copyOf(children);
    }

    public @Nullable
    Long getId() {
        return id;
    }

    /**
     * For callers that require an id: Preconditions throws NullPointerException when id is null,
     * instead of returning null.
     */
    public Long getIdChecked() {
        return Preconditions.checkNotNull(id);
    }

    /**
     * Returns the first link whose rel is module, or null when links is absent or contains no such
     * link.
     */
    public @Nullable
    QaSymphonyLink getModuleLink() {
        if (links != null) {
            Optional<QaSymphonyLink> associatedLink = links.stream()
                    .filter(link -> "module".equals(link.getLinkKey())).findFirst();
            if (associatedLink.isPresent()) {
                return associatedLink.get();
            }
            return null;
        }
        return null;
    }

    public @Nullable
    String getParentId() {
        return parentId;
    }

    public @Nullable
    String getFormattedId() {
        return formattedId;
    }

    public @NonNull
    List<QaSymphonyProperty> getProperties() {
        return properties == null ? ImmutableList.of() : ImmutableList.copyOf(properties);
    }

    public @Nullable
    String getDescription() {
        return description;
    }

    public Map<String, Object> getAttributes() {
        // Optional.ofNullable substitutes an empty map when attributes is null.
        // ImmutableMap.copyOf then throws if any key or value is null.
        return ImmutableMap.copyOf(Optional.ofNullable(attributes).orElse(ImmutableMap.of()));
    }

    public @Nullable
    QaSymphonyIdValueField getLinkedTestCase() {
        return testCase;
    }

    public @Nullable
    QaSymphonyIdValueField getStatus() {
        return status;
    }

    public @Nullable
    String getExecutedStartDate() {
        // Reads the attribute keyed by the executed start date field's identity and casts it to
        // String. The cast throws ClassCastException if a value of another type was stored under
        // that key.
        return (String) attributes.get(QaSymphonyFieldBuilders.executedStartDate().getIdentity());
    }

    public @Nullable
    String getExecutedEndDate() {
        // Same lookup as for the start date, using the executed end date field's identity.
        return (String) attributes.get(QaSymphonyFieldBuilders.executedEndDate().getIdentity());
    }
}
