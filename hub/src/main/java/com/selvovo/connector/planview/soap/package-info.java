/**
 * Marks every type in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.planview.soap;

import org.eclipse.jdt.annotation.NonNullByDefault;
