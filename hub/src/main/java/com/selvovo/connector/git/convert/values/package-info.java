@NonNullByDefault
package com.selvovo.connector.git.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
