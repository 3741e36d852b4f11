/**
 * Makes parameters, return values and fields in this package non-null by default.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sync.services;

import org.eclipse.jdt.annotation.NonNullByDefault;
