@NonNullByDefault
package com.selvovo.connector.atlassian.jiraalign.person;

import org.eclipse.jdt.annotation.NonNullByDefault;
