@NonNullByDefault
package com.selvovo.connector.sparxsystems.procloudserver.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
