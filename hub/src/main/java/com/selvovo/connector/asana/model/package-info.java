/**
 * Turns off non-null-by-default for this package, so model fields may be null.
 */
@NonNullByDefault(false)
package com.selvovo.connector.asana.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
