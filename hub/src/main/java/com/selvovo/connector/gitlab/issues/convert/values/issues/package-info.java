@NonNullByDefault
package com.selvovo.connector.gitlab.issues.convert.values.issues;

import org.eclipse.jdt.annotation.NonNullByDefault;
