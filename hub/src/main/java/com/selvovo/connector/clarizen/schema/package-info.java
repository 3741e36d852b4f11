@NonNullByDefault
package com.selvovo.connector.clarizen.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
