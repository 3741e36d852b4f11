/**
 * Turns off the Eclipse non-null default for this package, so unannotated types carry no nullness
 * assumption.
 */
@NonNullByDefault(false)
package com.selvovo.connector.irise.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
