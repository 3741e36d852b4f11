/**
 * All types in the package are non-null unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.api.http;

import org.eclipse.jdt.annotation.NonNullByDefault;
