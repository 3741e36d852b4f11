@NonNullByDefault
package com.selvovo.connector.cherwell.servicemanagement.options;

import org.eclipse.jdt.annotation.NonNullByDefault;
