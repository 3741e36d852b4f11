/**
 * Marks everything in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.configuration.transfer.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
