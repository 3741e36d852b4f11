/**
 * Makes this package's parameters, returns and fields non-null by default.
 */
@NonNullByDefault
package com.selvovo.hub.configuration.exceptions;

import org.eclipse.jdt.annotation.NonNullByDefault;
