/**
 * Declarations in this package are non-null by default under Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.connector.mozilla.bugzilla.repository.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
