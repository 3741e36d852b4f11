/**
 * Makes type uses in this package non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.license.flexlm;

import org.eclipse.jdt.annotation.NonNullByDefault;
