/**
 * Makes Eclipse null analysis treat unannotated types here as non-null, which is why the fields
 * carry explicit Nullable markers.
 */
@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
