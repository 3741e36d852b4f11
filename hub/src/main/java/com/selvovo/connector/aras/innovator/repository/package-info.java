@NonNullByDefault
package com.selvovo.connector.aras.innovator.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
