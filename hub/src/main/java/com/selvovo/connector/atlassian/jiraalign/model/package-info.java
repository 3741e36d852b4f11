/**
 * Turns off the non-null default for the model package, so unannotated fields and returns carry no
 * null guarantee.
 */
@NonNullByDefault(false)
package com.selvovo.connector.atlassian.jiraalign.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
