/**
 * Types in this package default to non-null for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.hub.configuration;

import org.eclipse.jdt.annotation.NonNullByDefault;
