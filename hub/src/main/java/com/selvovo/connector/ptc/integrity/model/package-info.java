/**
 * Turns off the default non-null assumption, so only explicit NonNull and Nullable annotations
 * apply.
 */
@NonNullByDefault(false)
package com.selvovo.connector.ptc.integrity.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
