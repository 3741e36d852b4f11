@NonNullByDefault
package com.selvovo.connector.gitlab.issues.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
