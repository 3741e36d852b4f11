/**
 * Fields and parameters here default to non-null, so nullable ones must say so.
 */
@NonNullByDefault
package com.selvovo.internal.hub.state.transfer.models;

import org.eclipse.jdt.annotation.NonNullByDefault;
