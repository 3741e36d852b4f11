/**
 * Eclipse null analysis treats unannotated types in this package as non-null.
 */
@NonNullByDefault
package com.selvovo.hub.gateway;

import org.eclipse.jdt.annotation.NonNullByDefault;
