/**
 * Types in this package are non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.logging.masking;

import org.eclipse.jdt.annotation.NonNullByDefault;
