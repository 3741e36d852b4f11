/*
 * Error reply body; getMessages takes each error object's message entry, in order.
 */
package com.selvovo.connector.asana.model;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AsanaErrors {

    @SuppressWarnings("nullness")
    private List<Map<String, String>> errors;

    public List<String> getMessages() {
        return errors.stream().map(error -> error.get("message")).collect(Collectors.toList());
    }
}
