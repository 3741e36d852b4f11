/**
 * Makes non-null the default for this package under Eclipse JDT null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.repository.logging;

import org.eclipse.jdt.annotation.NonNullByDefault;
