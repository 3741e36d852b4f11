/**
 * Makes non-null the default for this package in Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.license;

import org.eclipse.jdt.annotation.NonNullByDefault;
