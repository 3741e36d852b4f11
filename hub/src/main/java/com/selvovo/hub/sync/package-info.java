/**
 * Every type in this package is treated as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.sync;

import org.eclipse.jdt.annotation.NonNullByDefault;
