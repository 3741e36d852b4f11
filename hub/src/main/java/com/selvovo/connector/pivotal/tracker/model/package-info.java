/**
 * Disables the package-wide non-null default, so only explicit annotations apply.
 */
@NonNullByDefault(false)
package com.selvovo.connector.pivotal.tracker.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
