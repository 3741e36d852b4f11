/**
 * Sets non-null as the default nullness for declarations in this package.
 */
@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
