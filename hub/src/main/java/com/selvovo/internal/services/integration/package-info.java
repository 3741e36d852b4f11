/**
 * Makes non-null the default for declarations in this package under Eclipse null analysis.
 */
@NonNullByDefault
package com.selvovo.internal.services.integration;

import org.eclipse.jdt.annotation.NonNullByDefault;
