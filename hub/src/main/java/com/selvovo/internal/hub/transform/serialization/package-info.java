/**
 * Makes Eclipse null analysis treat this package's types as non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.hub.transform.serialization;

import org.eclipse.jdt.annotation.NonNullByDefault;
