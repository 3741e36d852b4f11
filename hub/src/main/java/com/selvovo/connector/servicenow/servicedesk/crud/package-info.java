@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
