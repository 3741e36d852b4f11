/**
 * Every type in this package is non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.transition;

import org.eclipse.jdt.annotation.NonNullByDefault;
