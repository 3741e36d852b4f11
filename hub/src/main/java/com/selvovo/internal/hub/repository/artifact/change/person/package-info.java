/**
 * Makes parameters, return values and fields in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.repository.artifact.change.person;

import org.eclipse.jdt.annotation.NonNullByDefault;
