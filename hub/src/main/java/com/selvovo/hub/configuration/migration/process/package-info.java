/**
 * Treats types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.configuration.migration.process;

import org.eclipse.jdt.annotation.NonNullByDefault;
