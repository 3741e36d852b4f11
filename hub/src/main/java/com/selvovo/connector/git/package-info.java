@NonNullByDefault
package com.selvovo.connector.git;

import org.eclipse.jdt.annotation.NonNullByDefault;
