/**
 * Makes this package's types non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.integration.data.move;

import org.eclipse.jdt.annotation.NonNullByDefault;
