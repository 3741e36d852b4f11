/**
 * Makes declarations in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sync.links;

import org.eclipse.jdt.annotation.NonNullByDefault;
