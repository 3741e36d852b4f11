/**
 * Makes types in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.services.artifact.event;

import org.eclipse.jdt.annotation.NonNullByDefault;
