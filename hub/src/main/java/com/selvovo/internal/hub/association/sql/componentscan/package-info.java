/**
 * Eclipse null analysis treats types in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.association.sql.componentscan;

import org.eclipse.jdt.annotation.NonNullByDefault;
