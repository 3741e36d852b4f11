/**
 * Makes non-null the default for this package in Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.hub.license.exceptions;

import org.eclipse.jdt.annotation.NonNullByDefault;
