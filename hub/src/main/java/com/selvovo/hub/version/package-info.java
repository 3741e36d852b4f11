/**
 * Eclipse null analysis treats this package's unannotated declarations as non-null.
 */
@NonNullByDefault
package com.selvovo.hub.version;

import org.eclipse.jdt.annotation.NonNullByDefault;
