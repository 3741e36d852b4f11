@NonNullByDefault
package com.selvovo.connector.clarizen.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
