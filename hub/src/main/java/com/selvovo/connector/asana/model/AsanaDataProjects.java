/*
 * One page of projects with their sections, plus inherited next-page info.
 */
package com.selvovo.connector.asana.model;

import java.util.List;

@SuppressWarnings("nullness")
public class AsanaDataProjects extends AsanaPagedResponse {

    private List<AsanaProject> data;

    public List<AsanaProject> getData() {
        return data;
    }
}
