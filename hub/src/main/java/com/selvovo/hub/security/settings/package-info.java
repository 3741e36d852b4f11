/**
 * Non-null by default unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.hub.security.settings;

import org.eclipse.jdt.annotation.NonNullByDefault;
