/**
 * Makes types and members in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.formatter;

import org.eclipse.jdt.annotation.NonNullByDefault;
