/*
 * Builds a request body for adding followers. The constructor reads each person handle's ID
 * attribute into a list nested as data.followers.
 */
package com.selvovo.connector.asana.model;

import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;
import java.util.stream.Collectors;

public class AsanaDataFollowers {
    // Asana wants JSON like this: {"data": {"followers": ["456", "789"]}}
    @SuppressWarnings("unused")
    private final AsanaFollowers data;

    public AsanaDataFollowers(List<PersonHandle> handles) {
        // The ID list keeps the order of the handles.
        List<String> ids = handles.stream().map(ph -> ph.getAttributeChecked(PersonFields.ID)).collect(
                Collectors.toList());
        this.data = new AsanaFollowers(ids);
    }

    @SuppressWarnings("unused")
    private static class AsanaFollowers {
        private final List<String> followers;

        AsanaFollowers(List<String> followers) {
            this.followers = followers;
        }
    }

    /**
     * True when at least one handle was given.
     */
    public boolean isNotEmpty() {
        return !data.followers.isEmpty();
    }
}
