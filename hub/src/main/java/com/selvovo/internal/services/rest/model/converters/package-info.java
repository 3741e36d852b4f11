/**
 * Makes type uses in this package non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.services.rest.model.converters;

import org.eclipse.jdt.annotation.NonNullByDefault;
