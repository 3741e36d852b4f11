/**
 * Switches off the non-null default here, so unannotated model fields may hold null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.aha.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
