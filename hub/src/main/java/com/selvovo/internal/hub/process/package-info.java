/**
 * All types in this package are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.process;

import org.eclipse.jdt.annotation.NonNullByDefault;
