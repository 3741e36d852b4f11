/**
 * Treats every type use in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.hub.state.transfer.models;

import org.eclipse.jdt.annotation.NonNullByDefault;
