/**
 * Makes the types in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import org.eclipse.jdt.annotation.NonNullByDefault;
