/**
 * Everything in this package is non-null unless marked nullable.
 */
@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
