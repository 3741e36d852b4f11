/**
 * Makes non-null the default for this package under Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.services.collection;

import org.eclipse.jdt.annotation.NonNullByDefault;
