/**
 * For Eclipse null analysis, types here default to non-null unless marked otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.rally.broadcom.oem.internal;

import org.eclipse.jdt.annotation.NonNullByDefault;
