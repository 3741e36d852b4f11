/*
 * Holds one Jama item as read from or sent to the REST API: fixed properties such as id, document
 * key, type, project and dates, plus a map of named field values. Field writes made through
 * addField, addTestStepField, setName and setFields go through addToMap. addToMap ignores null or
 * empty keys, and when a key suffixed with the item type id already exists, it overwrites that
 * suffixed entry instead. Getters hand out copies of dates and of the field map.
 */
package com.selvovo.connector.jama.model;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.model.rest.JamaRestLocation;
import com.selvovo.connector.jama.model.rest.JamaRestLock;
import com.selvovo.connector.jama.model.rest.JamaRestParentItem;
import com.selvovo.connector.jama.model.rest.JamaRestTestStep;
import com.selvovo.connector.jama.rest.JamaRestPageVisitorResult;
import com.selvovo.connector.jama.schema.JamaTestStepFields;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class JamaItem implements JamaRestPageVisitorResult {

    /**
     * Keys are plain field names or "name$itemTypeId" entries. Values from addField are a single
     * string or a list of strings.
     */
    @SerializedName("fields")
    private final Map<String, Object> fields = new HashMap<>();

    @SerializedName("id")
    private long id;

    @SerializedName("documentKey")
    private String documentKey;

    @SerializedName("itemType")
    private long itemTypeId;

    @SerializedName("project")
    private long projectId;

    @SerializedName("lastActivityDate")
    @Nullable
    private Date lastActivityDate;

    @SerializedName("modifiedDate")
    private Date modifiedDate;

    @SerializedName("modifiedBy")
    private String modifiedBy;

    @SerializedName("createdDate")
    private Date createdDate;

    @SerializedName("createdBy")
    private String createdBy;

    @SerializedName("location")
    private JamaRestLocation location;

    @SerializedName("lock")
    private JamaRestLock lock;

    @SerializedName("globalId")
    private String globalId;

    @SerializedName("childItemType")
    private Long childItemTypeId;

    /**
     * No SerializedName is set here, so Gson uses the field name "version".
     */
    private Long version;

    /**
     * id is a primitive, so this boxes it and never returns null. An unset id reads as 0, and the
     * same holds for item type id and project id.
     */
    @Nullable
    public Long getId() {
        return id;
    }

    @Nullable
    public String getDocumentKey() {
        return documentKey;
    }

    @Nullable
    public Long getItemTypeId() {
        return itemTypeId;
    }

    @Nullable
    public Long getProjectId() {
        return projectId;
    }

    @Nullable
    public Date getLastActivityDate() {
        if (lastActivityDate != null) {
            // A copy is returned so callers cannot change the stored date.
            return new Date(lastActivityDate.getTime());
        }
        return null;
    }

    @Nullable
    public Date getModifiedDate() {
        return new Date(modifiedDate.getTime());
    }

    @Nullable
    public String getModifiedBy() {
        return modifiedBy;
    }

    @Nullable
    public Date getCreatedDate() {
        return new Date(createdDate.getTime());
    }

    @Nullable
    public String getCreatedBy() {
        return createdBy;
    }

    @Nullable
    public String getGlobalId() {
        return globalId;
    }

    @Nullable
    public String getDescription() {
        // Only the plain "description" key is read, so a description stored under a type-suffixed
        // key is not seen. Any value is turned into text through toString.
        return fields.get("description") != null ? fields.get("description").toString() : null;
    }

    @Nullable
    public Long getChildItemTypeId() {
        return childItemTypeId;
    }

    /**
     *
     * @return The id of this items immediate parent, or null if it doesn't have one.
     */
    @Nullable
    public Long getParentId() {
        final JamaRestParentItem parent = location.getParent();
        // An item whose location has no parent entry has no parent id.
        if (parent == null) {
            return null;
        }
        final Long parentItemId = parent.getParentItemId();
        return parentItemId != null ? parentItemId : null;
    }

    @Nullable
    public JamaRestLocation getLocation() {
        return location;
    }

    @Nullable
    public JamaRestLock getLock() {
        return lock;
    }

    @NonNull
    public String getName() {
        final String name = (String) fields.get("name");
        // A missing or empty name both give "", so callers never get null. Only the plain "name"
        // key is read, not a suffixed one.
        return name != null && !name.isEmpty() ? name : "";
    }

    @Nullable
    public Long getVersion() {
        return version;
    }

    @NonNull
    public Map<String, Object> getFields() {
        // The map is copied before it is wrapped, so later changes to the item do not show through
        // the returned map.
        return Collections.unmodifiableMap(new HashMap<>(fields));
    }

    public void setChildItemTypeId(Long childItemTypeId) {
        this.childItemTypeId = childItemTypeId;
    }

    public void addField(JamaField field) {
        final String key = field.getName();
        // Multi-value fields store the whole list, which is empty when there are no values. Other
        // fields store only the first value, or null when there is none.
        final Object value = field.isMultiValue() ? field.getValues() : field.getValuesString();
        addToMap(key, value);
    }

    public void addTestStepField(List<JamaRestTestStep> testSteps) {
        // Test steps are stored under the JSON name given by the TEST_STEP template property.
        final String jsonFieldName = JamaTestStepFields.TEST_STEP.getPropertyChecked(JamaTestStepFields.PROPERTY_JSON_NAME);
        addToMap(jsonFieldName, testSteps);
    }

    private void addToMap(String key, Object value) {
        if (!Strings.isNullOrEmpty(key)) {
            // For key "priority" and item type 42, the suffixed key is "priority$42". Only when
            // that key is already in the map is it overwritten; otherwise the plain key is
            // written. String.valueOf stops MessageFormat from grouping digits, so type 1234 gives
            // "$1234", not "$1,234".
            String keyWithitemIdAppendedToCustomFields = MessageFormat.format("{0}${1}", key,
                    String.valueOf(getItemTypeId()));
            if (fields.containsKey(keyWithitemIdAppendedToCustomFields)) {
                fields.put(keyWithitemIdAppendedToCustomFields, value);
            } else {
                fields.put(key, value);
            }
        }
    }

    public void setDescription(String description) {
        // Unlike setName, this writes the plain key directly and skips the suffix lookup.
        fields.put("description", description);
    }

    public void setItemTypeId(Long itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        addToMap("name", name);
    }

    public void setParentId(Long parentId) {
        // Replaces any existing location with a new one that holds only the parent id.
        JamaRestLocation itemLocation = new JamaRestLocation();
        JamaRestParentItem itemParent = new JamaRestParentItem();
        itemParent.setItem(parentId);
        itemLocation.setParent(itemParent);
        this.location = itemLocation;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setLocation(final JamaRestLocation location) {
        this.location = location;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setFields(Map<String, Object> fields) {
        // Entries are merged through addToMap, so existing entries not in the argument stay and
        // null or empty keys are dropped.
        fields.forEach(this::addToMap);
    }
}
