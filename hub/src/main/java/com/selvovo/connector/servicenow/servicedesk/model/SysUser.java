/*
 * User record read from the sys_user table. Name, user name and preferred language are held as raw
 * Objects and converted to strings only through ServiceDeskValueRetriever with a null default. The
 * @DynamicAttributes map backs getPersonAttribute. Identity falls back step by step, from name to
 * user name to sys_id.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class SysUser extends SingleTableStandardQueryRecord<ResultList.SysUserList> {

    /**
     * Typed as Object rather than String; getName passes whatever Gson deserialized to
     * ServiceDeskValueRetriever to obtain a String.
     */
    @SerializedName(value = "name")
    private Object name;

    @SerializedName(value = "user_name")
    private Object userName;

    @SerializedName(value = "preferred_language")
    private Object preferredLanguage;

    @SerializedName(value = "active")
    private Boolean active;

    @DynamicAttributes
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public SysUser() {
    }

    /**
     * Test-only constructor that stores plain Strings in the Object-typed fields.
     */
    @VisibleForTesting
    public SysUser(String name, String userName, String preferredLanguage, Boolean active) {
        this.name = name;
        this.userName = userName;
        this.preferredLanguage = preferredLanguage;
        this.active = active;
    }

    public @Nullable String getName() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(name, null);
    }

    public @Nullable String getUserName() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(userName, null);
    }

    @NonNull
    private Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public @NonNull String getTableName() {
        return "sys_user";
    }

    @Override
    public @NonNull Class<ResultList.SysUserList> getListClass() {
        return ResultList.SysUserList.class;
    }

    @Override
    protected @NonNull List<String> getFieldNames() {
        // An empty list, so getNecessaryFields adds no sys_id and returns an empty list of
        // required fields.
        return Collections.emptyList();
    }

    public @Nullable Object getPersonAttribute(String key) {
        return getAttributes().get(key);
    }

    /**
     * Prefers the user name and falls back to getSysId, so a user without user_name is still
     * identified.
     */
    public @Nullable String getUserId() {
        String aUserName = getUserName();
        return aUserName == null ? getSysId() : aUserName;
    }

    /**
     * Display chain: name, else getUserId, else sys_id; a record holding only sys_id displays that
     * sys_id.
     */
    public @Nullable String getDisplayName() {
        String aName = getName();
        return aName == null ? getUserId() : aName;
    }

    public @Nullable Boolean isActive() {
        return active;
    }

    public @Nullable String getPreferredLanguage() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(preferredLanguage, null);
    }
}
