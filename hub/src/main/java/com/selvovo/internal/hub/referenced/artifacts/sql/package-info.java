/**
 * Makes Eclipse null analysis treat this package's types as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.referenced.artifacts.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
