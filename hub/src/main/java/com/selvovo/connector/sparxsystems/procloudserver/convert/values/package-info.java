@NonNullByDefault
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
