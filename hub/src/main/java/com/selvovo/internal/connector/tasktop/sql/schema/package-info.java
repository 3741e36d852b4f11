@NonNullByDefault
package com.selvovo.internal.connector.tasktop.sql.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
