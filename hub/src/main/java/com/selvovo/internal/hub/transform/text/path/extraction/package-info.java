/**
 * Makes non-null the default for declarations in this package.
 */
@NonNullByDefault
package com.selvovo.internal.hub.transform.text.path.extraction;

import org.eclipse.jdt.annotation.NonNullByDefault;
