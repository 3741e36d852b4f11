@NonNullByDefault
package com.selvovo.connector.irise;

import org.eclipse.jdt.annotation.NonNullByDefault;
