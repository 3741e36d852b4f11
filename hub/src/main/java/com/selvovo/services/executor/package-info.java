/**
 * Treats types in this package as non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.services.executor;

import org.eclipse.jdt.annotation.NonNullByDefault;
