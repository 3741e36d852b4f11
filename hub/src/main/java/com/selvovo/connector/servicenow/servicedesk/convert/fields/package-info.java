@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
