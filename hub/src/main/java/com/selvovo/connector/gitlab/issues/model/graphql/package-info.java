/**
 * Turns off the non-null default, so these fields and getters may return null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.gitlab.issues.model.graphql;

import org.eclipse.jdt.annotation.NonNullByDefault;
