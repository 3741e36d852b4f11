/*
 * Holds a repository name, an id and an exists flag. All three are set in the constructor and only
 * read afterwards.
 */
package com.selvovo.services.rest.model;

/**
 * Represents one repository option for the user count settings.
 */
public class RestUserCountSettingsRepositoryOption {
    private final String name;
    private final String id;
    /**
     * Not final, unlike the other two fields, but no method in this class changes it after
     * construction.
     */
    private boolean exists;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isExists() {
        return exists;
    }

    public RestUserCountSettingsRepositoryOption(String name, String id, boolean exists) {
        super();
        this.name = name;
        this.id = id;
        this.exists = exists;
    }
}
