/*
 * A project that also carries its named sections.
 */
package com.selvovo.connector.asana.model;

import java.util.List;

@SuppressWarnings("nullness")
public class AsanaProject extends AsanaNamedResource {
    private List<AsanaNamedResource> sections;

    public List<AsanaNamedResource> getSections() {
        return sections;
    }

}
