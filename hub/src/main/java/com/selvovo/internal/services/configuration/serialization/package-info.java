/**
 * Marks the types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.services.configuration.serialization;

import org.eclipse.jdt.annotation.NonNullByDefault;
