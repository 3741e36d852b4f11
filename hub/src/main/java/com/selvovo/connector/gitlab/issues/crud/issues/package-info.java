@NonNullByDefault
package com.selvovo.connector.gitlab.issues.crud.issues;

import org.eclipse.jdt.annotation.NonNullByDefault;
