/**
 * Parameters, returns and fields in this package default to non-null.
 */
@NonNullByDefault
package com.selvovo.connector.planview.ppmpro.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
