@NonNullByDefault
package com.selvovo.connector.salesforce.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
