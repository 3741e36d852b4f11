/**
 * Makes types in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.scripting.js.person;

import org.eclipse.jdt.annotation.NonNullByDefault;
