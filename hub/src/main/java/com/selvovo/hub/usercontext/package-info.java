/**
 * Fields, parameters and return values in this package default to non-null.
 */
@NonNullByDefault
package com.selvovo.hub.usercontext;

import org.eclipse.jdt.annotation.NonNullByDefault;
