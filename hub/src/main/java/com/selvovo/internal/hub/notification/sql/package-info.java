/**
 * Treats types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.notification.sql;

import org.eclipse.jdt.annotation.NonNullByDefault;
