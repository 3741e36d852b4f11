/**
 * Makes non-null the default for parameters, return values and fields across this package.
 */
@NonNullByDefault
package com.selvovo.internal.hub.artifactmodel;

import org.eclipse.jdt.annotation.NonNullByDefault;
