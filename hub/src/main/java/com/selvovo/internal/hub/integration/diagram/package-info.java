/**
 * Eclipse null analysis treats types here as non-null unless annotated.
 */
@NonNullByDefault
package com.selvovo.internal.hub.integration.diagram;

import org.eclipse.jdt.annotation.NonNullByDefault;
