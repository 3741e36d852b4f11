@NonNullByDefault
package com.selvovo.connector.asana.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
