/**
 * Makes types, parameters and returns in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.internal.hub.sync.attachments;

import org.eclipse.jdt.annotation.NonNullByDefault;
