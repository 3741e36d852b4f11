/**
 * Non-null is the default for this package; nullable values must be annotated explicitly.
 */
@NonNullByDefault
package com.selvovo.internal.hub.repository.artifact;

import org.eclipse.jdt.annotation.NonNullByDefault;
