/*
 * Checks that a refused login brings the server's error text to the screens and leaves the app
 * logged out.
 */
package com.gartafen.quan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gartafen.quan.AppCoreTest;

import org.junit.Test;

public class AccountJobsTest extends AppCoreTest {

    @Test
    public void aServerErrorReachesTheScreensWithItsMessage() throws Exception {
        String phone = register("secret1");
        api.logout();
        // A password other than the registered one.
        api.loginApp(screen, phone, "wrong1");
        assertEquals("密码错误", await(100001));
        assertFalse(api.isLogged());
    }
}
