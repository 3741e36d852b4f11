/**
 * Marks every type use in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.activity.metrics;

import org.eclipse.jdt.annotation.NonNullByDefault;
