/**
 * Makes non-null the default for this package under Eclipse JDT null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.repository.license;

import org.eclipse.jdt.annotation.NonNullByDefault;
