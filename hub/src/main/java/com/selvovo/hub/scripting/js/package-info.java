/**
 * Every type in this package is non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.scripting.js;

import org.eclipse.jdt.annotation.NonNullByDefault;
