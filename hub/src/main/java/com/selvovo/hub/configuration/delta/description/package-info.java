/**
 * Treats every type use in this package as non-null unless it is annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.configuration.delta.description;

import org.eclipse.jdt.annotation.NonNullByDefault;
