/**
 * Makes non-null the default nullness for declarations in this package.
 */
@NonNullByDefault
package com.selvovo.hub.repository.exception;

import org.eclipse.jdt.annotation.NonNullByDefault;
