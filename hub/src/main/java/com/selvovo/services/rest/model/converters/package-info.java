/**
 * Makes this package's types non-null unless annotated otherwise, for null analysis.
 */
@NonNullByDefault
package com.selvovo.services.rest.model.converters;

import org.eclipse.jdt.annotation.NonNullByDefault;
