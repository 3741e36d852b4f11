/**
 * Makes types in this package non-null by default for Eclipse JDT null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.artifactevent.storage;

import org.eclipse.jdt.annotation.NonNullByDefault;
