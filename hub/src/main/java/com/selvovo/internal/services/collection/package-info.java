/**
 * Treats every type use in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.services.collection;

import org.eclipse.jdt.annotation.NonNullByDefault;
