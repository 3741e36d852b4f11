/**
 * Parameters and returns in this package are non-null unless marked.
 */
@NonNullByDefault
package com.selvovo.hub.scripting.js.exceptions;

import org.eclipse.jdt.annotation.NonNullByDefault;
