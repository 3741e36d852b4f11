/**
 * Makes non-null the default for this package under Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.process;

import org.eclipse.jdt.annotation.NonNullByDefault;
