/**
 * Makes non-null the default for type uses in this package.
 */
@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm;

import org.eclipse.jdt.annotation.NonNullByDefault;
