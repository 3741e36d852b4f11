/**
 * Makes declarations in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.configuration.annotations;

import org.eclipse.jdt.annotation.NonNullByDefault;
