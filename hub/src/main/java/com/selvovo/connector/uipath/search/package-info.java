/**
 * Makes non-null the default for Eclipse null analysis across this package.
 */
@NonNullByDefault
package com.selvovo.connector.uipath.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
