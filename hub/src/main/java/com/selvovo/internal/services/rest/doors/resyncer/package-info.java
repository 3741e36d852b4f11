/**
 * Switches off the non-null default here, so unannotated types in this package may be null.
 */
@NonNullByDefault(false)
package com.selvovo.internal.services.rest.doors.resyncer;

import org.eclipse.jdt.annotation.NonNullByDefault;
