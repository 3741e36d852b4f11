/**
 * Disables the non-null default, so unannotated model fields and returns may be null.
 */
@NonNullByDefault(false)
package com.selvovo.internal.connector.microsoft.authentication.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
