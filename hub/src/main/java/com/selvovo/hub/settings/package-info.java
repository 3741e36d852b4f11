/**
 * Eclipse null analysis treats unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.hub.settings;

import org.eclipse.jdt.annotation.NonNullByDefault;
