/**
 * Makes Eclipse null analysis treat unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.internal.hub.lifecycle;

import org.eclipse.jdt.annotation.NonNullByDefault;
