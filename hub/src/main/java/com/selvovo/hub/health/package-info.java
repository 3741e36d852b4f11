/**
 * Treats types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.health;

import org.eclipse.jdt.annotation.NonNullByDefault;
