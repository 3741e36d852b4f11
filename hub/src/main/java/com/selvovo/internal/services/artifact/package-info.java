/**
 * Makes declarations in this package non-null by default for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.services.artifact;

import org.eclipse.jdt.annotation.NonNullByDefault;
