/**
 * Eclipse null analysis treats unannotated types here as non-null.
 */
@NonNullByDefault
package com.selvovo.hub.mapping.serialization;

import org.eclipse.jdt.annotation.NonNullByDefault;
