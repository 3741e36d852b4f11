/**
 * Treats every type use in this package as non-null unless it is marked nullable.
 */
@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
