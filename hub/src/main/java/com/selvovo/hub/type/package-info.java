/**
 * Eclipse null analysis treats unannotated declarations here as non-null.
 */
@NonNullByDefault
package com.selvovo.hub.type;

import org.eclipse.jdt.annotation.NonNullByDefault;
