@NonNullByDefault
package com.selvovo.connector.salesforce.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
