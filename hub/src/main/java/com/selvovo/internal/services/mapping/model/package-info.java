/**
 * Makes types in this package non-null unless they are annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.services.mapping.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
