/**
 * Treats every type in this package as non-null unless it is marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.cherwell.servicemanagement.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
