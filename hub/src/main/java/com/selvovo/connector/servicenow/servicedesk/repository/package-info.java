@NonNullByDefault
package com.selvovo.connector.servicenow.servicedesk.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
