@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
