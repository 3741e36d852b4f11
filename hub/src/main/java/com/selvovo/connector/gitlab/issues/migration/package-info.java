/**
 * Treats unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.connector.gitlab.issues.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
