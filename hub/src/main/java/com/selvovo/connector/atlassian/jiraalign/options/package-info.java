@NonNullByDefault
package com.selvovo.connector.atlassian.jiraalign.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
