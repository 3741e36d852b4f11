/**
 * Turns off the non-null default here, so unannotated types in this package allow null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.jama.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
