/**
 * Makes Eclipse null analysis treat unannotated types here as non-null.
 */
@NonNullByDefault
package com.selvovo.hub.integration.route;

import org.eclipse.jdt.annotation.NonNullByDefault;
