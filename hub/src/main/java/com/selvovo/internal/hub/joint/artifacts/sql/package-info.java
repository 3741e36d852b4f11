/**
 * Makes types in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.joint.artifacts.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
