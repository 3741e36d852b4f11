@NonNullByDefault
package com.selvovo.connector.git.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
