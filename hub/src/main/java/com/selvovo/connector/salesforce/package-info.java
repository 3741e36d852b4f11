@NonNullByDefault
package com.selvovo.connector.salesforce;

import org.eclipse.jdt.annotation.NonNullByDefault;
