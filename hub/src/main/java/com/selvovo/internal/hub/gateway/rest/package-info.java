/**
 * Parameters, returns and fields in this package default to non-null.
 */
@NonNullByDefault
package com.selvovo.internal.hub.gateway.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
