/*
 * Contract that turns one configuration entity into a sanitized object.
 */
package com.selvovo.hub.configuration;

public interface ConfigurationEntitySanitizer {

    Object sanitize(Object entity);
}
