/**
 * Makes everything in this package non-null by default unless annotated Nullable.
 */
@NonNullByDefault
package com.selvovo.hub;

import org.eclipse.jdt.annotation.NonNullByDefault;
