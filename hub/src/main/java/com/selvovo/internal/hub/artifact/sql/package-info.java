/**
 * Makes Eclipse null analysis treat every unannotated type in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.internal.hub.artifact.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
