/*
 * Marker subtype of ConfigurationServiceOperationContext; it declares nothing beyond what it
 * inherits.
 */
package com.selvovo.internal.hub.configuration;

public interface TransactionAwareConfigurationServiceOperationContext extends ConfigurationServiceOperationContext {

}
