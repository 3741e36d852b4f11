/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.smartbear.qacomplete.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
