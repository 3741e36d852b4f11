@NonNullByDefault
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
