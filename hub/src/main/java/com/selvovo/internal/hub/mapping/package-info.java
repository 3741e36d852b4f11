/**
 * Makes this package's types non-null unless annotated otherwise, for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.mapping;

import org.eclipse.jdt.annotation.NonNullByDefault;
