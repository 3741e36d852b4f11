/**
 * Treats unannotated parameters, returns and fields here as non-null.
 */
@NonNullByDefault
package com.selvovo.internal.services.rest.converters;

import org.eclipse.jdt.annotation.NonNullByDefault;
