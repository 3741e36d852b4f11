@NonNullByDefault
package com.selvovo.connector.irise.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
