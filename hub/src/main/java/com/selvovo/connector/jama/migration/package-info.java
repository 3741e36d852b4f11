@NonNullByDefault
package com.selvovo.connector.jama.migration;

import org.eclipse.jdt.annotation.NonNullByDefault;
