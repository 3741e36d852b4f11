/**
 * Treats parameters and results in this package as non-null unless marked Nullable.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy.attachment;

import org.eclipse.jdt.annotation.NonNullByDefault;
