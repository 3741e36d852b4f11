/**
 * Makes every type reference in this storage package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.referenced.artifacts.storage;

import org.eclipse.jdt.annotation.NonNullByDefault;
