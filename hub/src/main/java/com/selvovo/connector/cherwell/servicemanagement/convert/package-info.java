@NonNullByDefault
package com.selvovo.connector.cherwell.servicemanagement.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
