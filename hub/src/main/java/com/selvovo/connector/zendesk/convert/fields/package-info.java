@NonNullByDefault
package com.selvovo.connector.zendesk.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
