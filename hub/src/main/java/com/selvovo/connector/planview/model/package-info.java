/**
 * Disables the non-null default here, so these bound types may hold nulls.
 */
@NonNullByDefault(false)
package com.selvovo.connector.planview.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
