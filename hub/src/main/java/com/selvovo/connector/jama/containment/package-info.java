/**
 * Applies non-null defaults to all declarations in this package.
 */
@NonNullByDefault
package com.selvovo.connector.jama.containment;

import org.eclipse.jdt.annotation.NonNullByDefault;
