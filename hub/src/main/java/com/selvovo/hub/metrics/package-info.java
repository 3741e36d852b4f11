/**
 * Marks every type in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.metrics;

import org.eclipse.jdt.annotation.NonNullByDefault;
