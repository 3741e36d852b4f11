/**
 * Treats every type use in this package as non-null unless it is annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.person;

import org.eclipse.jdt.annotation.NonNullByDefault;
