/**
 * Treats types in the migration package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
