@NonNullByDefault
package com.selvovo.connector.gitlab.issues.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
