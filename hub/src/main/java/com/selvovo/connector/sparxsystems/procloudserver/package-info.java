@NonNullByDefault
package com.selvovo.connector.sparxsystems.procloudserver;

import org.eclipse.jdt.annotation.NonNullByDefault;
