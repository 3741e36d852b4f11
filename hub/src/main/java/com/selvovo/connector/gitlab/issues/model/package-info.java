/**
 * Turns off the non-null default, so unannotated types here may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.gitlab.issues.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
