/**
 * Types in this package are non-null unless marked otherwise, for Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.services;

import org.eclipse.jdt.annotation.NonNullByDefault;
