/**
 * Makes every type and member in this package non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.planview.ppmpro.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
