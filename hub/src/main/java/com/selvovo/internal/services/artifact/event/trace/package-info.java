/**
 * Treats unannotated types in this package as non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.services.artifact.event.trace;

import org.eclipse.jdt.annotation.NonNullByDefault;
