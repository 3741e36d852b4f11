/**
 * Unannotated types in this package are treated as non-null, so nullable members must be marked
 * explicitly.
 */
@NonNullByDefault
package com.selvovo.hub.settings.changedetection;

import org.eclipse.jdt.annotation.NonNullByDefault;
