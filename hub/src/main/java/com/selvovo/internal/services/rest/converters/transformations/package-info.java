/**
 * Types in this converters package are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.services.rest.converters.transformations;

import org.eclipse.jdt.annotation.NonNullByDefault;
