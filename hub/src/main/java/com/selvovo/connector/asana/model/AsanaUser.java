/*
 * A user with an email and the workspaces it belongs to, each holding only a gid and a type.
 */
package com.selvovo.connector.asana.model;

import java.util.List;

@SuppressWarnings("nullness")
public class AsanaUser extends AsanaNamedResource {
    private String email;
    private List<AsanaResource> workspaces;

    public String getEmail() {
        return email;
    }

    public List<AsanaResource> getWorkspaces() {
        return workspaces;
    }

}
