/**
 * Makes the types in this package non-null by default unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.uipath;

import org.eclipse.jdt.annotation.NonNullByDefault;
