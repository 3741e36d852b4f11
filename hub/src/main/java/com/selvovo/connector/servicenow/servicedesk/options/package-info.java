@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
