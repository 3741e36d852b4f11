/**
 * Makes non-null the default for declarations in this package.
 */
@NonNullByDefault
package com.selvovo.internal.services.serialization;

import org.eclipse.jdt.annotation.NonNullByDefault;
