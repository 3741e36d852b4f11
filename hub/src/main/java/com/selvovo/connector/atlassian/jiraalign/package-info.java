@NonNullByDefault
package com.selvovo.connector.atlassian.jiraalign;

import org.eclipse.jdt.annotation.NonNullByDefault;
