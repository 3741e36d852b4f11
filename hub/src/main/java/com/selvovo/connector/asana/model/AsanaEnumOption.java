/*
 * An option of an enum custom field, with its enabled flag.
 */
package com.selvovo.connector.asana.model;

@SuppressWarnings("nullness")
public class AsanaEnumOption extends AsanaNamedResource {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
