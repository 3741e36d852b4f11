/**
 * Non-null by default unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.security.exceptions;

import org.eclipse.jdt.annotation.NonNullByDefault;
