/**
 * Makes Eclipse null analysis treat unannotated types here as non-null.
 */
@NonNullByDefault
package com.selvovo.hub.integration.data.move.route;

import org.eclipse.jdt.annotation.NonNullByDefault;
