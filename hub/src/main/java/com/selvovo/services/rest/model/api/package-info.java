/**
 * Disables the Eclipse null-analysis default for this package, so unannotated types are not
 * treated as non-null.
 */
@NonNullByDefault(false)
package com.selvovo.services.rest.model.api;

import org.eclipse.jdt.annotation.NonNullByDefault;
