/**
 * Treats every type reference in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.integration.sink;

import org.eclipse.jdt.annotation.NonNullByDefault;
