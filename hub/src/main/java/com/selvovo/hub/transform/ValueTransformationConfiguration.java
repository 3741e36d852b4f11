package com.selvovo.hub.transform;

/**
 * Marker interface for configuration data of value transformations.
 */
public interface ValueTransformationConfiguration {

}
