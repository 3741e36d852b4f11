@NonNullByDefault
package com.selvovo.connector.sparxsystems.procloudserver.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
