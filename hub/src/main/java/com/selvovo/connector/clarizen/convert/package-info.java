@NonNullByDefault
package com.selvovo.connector.clarizen.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
