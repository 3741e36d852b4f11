/**
 * Marks every type in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.serena.dimensionsrm.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
