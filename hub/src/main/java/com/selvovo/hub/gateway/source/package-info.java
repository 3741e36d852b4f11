/**
 * Unannotated types in this package default to non-null for Eclipse analysis.
 */
@NonNullByDefault
package com.selvovo.hub.gateway.source;

import org.eclipse.jdt.annotation.NonNullByDefault;
