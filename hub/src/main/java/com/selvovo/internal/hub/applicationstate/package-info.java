/**
 * Treats types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.applicationstate;

import org.eclipse.jdt.annotation.NonNullByDefault;
