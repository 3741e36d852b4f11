/*
 * Encodes a resource as type:gid, for example task:123, and splits such strings back apart.
 */
package com.selvovo.connector.asana.model;

import com.google.common.primitives.Longs;

import java.util.Optional;

public class AsanaFormattedId {
    private final static String SEPARATOR = ":";

    public static String fromResource(AsanaResource value) {
        return String.format("%s%s%s", value.getResourceType(), SEPARATOR, value.getGid());
    }

    /**
     * A prefix that is not an enum constant makes valueOf throw, giving an empty result.
     */
    public static Optional<AsanaResourceType> getResourceType(String formattedId) {
        try {
            return Optional.of(AsanaResourceType.valueOf(formattedId.split(SEPARATOR)[0]));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /**
     * A non-numeric gid part makes tryParse return null, which gives an empty result.
     */
    public static Optional<Long> getGid(String formattedId) {
        return Optional.ofNullable(Longs.tryParse(formattedId.split(SEPARATOR)[1]));
    }

}
