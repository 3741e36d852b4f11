/**
 * Makes types in this package non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import org.eclipse.jdt.annotation.NonNullByDefault;
