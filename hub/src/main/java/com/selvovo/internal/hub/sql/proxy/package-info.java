/**
 * Makes declarations in this package non-null by default for null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sql.proxy;

import org.eclipse.jdt.annotation.NonNullByDefault;
