/**
 * Treats every type in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.transform;

import org.eclipse.jdt.annotation.NonNullByDefault;
