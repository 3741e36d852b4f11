/**
 * Makes parameters, return values and fields here non-null by default.
 */
@NonNullByDefault
package com.selvovo.hub.transform.artifact;

import org.eclipse.jdt.annotation.NonNullByDefault;
