/**
 * Declarations in this REST package are non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
