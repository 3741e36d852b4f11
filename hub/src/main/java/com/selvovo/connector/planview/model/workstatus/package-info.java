/**
 * Turns off Eclipse's non-null-by-default analysis for every type in this package.
 */
@NonNullByDefault(false)
package com.selvovo.connector.planview.model.workstatus;

import org.eclipse.jdt.annotation.NonNullByDefault;
