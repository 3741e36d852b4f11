@NonNullByDefault
package com.selvovo.connector.salesforce.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
