/**
 * Treats every unannotated type use in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.internal.hub.transform.text.concatenate;

import org.eclipse.jdt.annotation.NonNullByDefault;
