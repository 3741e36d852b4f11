/**
 * Marks types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.services.mapping;

import org.eclipse.jdt.annotation.NonNullByDefault;
