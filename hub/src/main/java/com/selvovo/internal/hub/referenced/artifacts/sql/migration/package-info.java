/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.referenced.artifacts.sql.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
