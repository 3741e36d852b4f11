/**
 * Same non-null default as the fields package; nullable returns are marked explicitly.
 */
@NonNullByDefault
package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
