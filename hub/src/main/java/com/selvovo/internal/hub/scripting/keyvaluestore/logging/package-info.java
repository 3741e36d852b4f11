/**
 * Parameters, returns and fields here are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.scripting.keyvaluestore.logging;

import org.eclipse.jdt.annotation.NonNullByDefault;
