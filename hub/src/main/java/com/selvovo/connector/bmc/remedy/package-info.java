/**
 * Treats parameters and results in the Remedy connector package as non-null by default.
 */
@NonNullByDefault
package com.selvovo.connector.bmc.remedy;

import org.eclipse.jdt.annotation.NonNullByDefault;
