/**
 * Unannotated types in this package are treated as non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.hub.settings;

import org.eclipse.jdt.annotation.NonNullByDefault;
