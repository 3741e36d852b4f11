/*
 * Answers /logout, the post-logout URL set in the security configuration, by redirecting the
 * browser to the application root.
 */
package com.selvovo.hub.product.war.keycloak;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LogoutRestController {

    @RequestMapping("/logout")
    public void redirectToRoot(HttpServletResponse response) throws IOException {
        response.sendRedirect("/");
    }
}
