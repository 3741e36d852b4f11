/**
 * Makes this package's types non-null unless annotated otherwise, for null analysis.
 */
@NonNullByDefault
package com.selvovo.services.rest.publicapi;

import org.eclipse.jdt.annotation.NonNullByDefault;
