@NonNullByDefault
package com.selvovo.connector.zendesk.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
