/*
 * Runs value-returning read operations and void write operations against the configuration.
 */
package com.selvovo.internal.hub.configuration;

public interface ConfigurationServiceOperationContext {

    <T> T read(ReadOperation<T> readOperation);

    void write(WriteOperation writeOperation);
}
