/**
 * Makes unannotated types in this package non-null by default; getExemplar opts out.
 */
@NonNullByDefault
package com.selvovo.internal.hub.collection.artifacts.cache;

import org.eclipse.jdt.annotation.NonNullByDefault;
