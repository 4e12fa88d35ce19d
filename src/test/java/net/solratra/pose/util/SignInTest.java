/*
 * Sends register and login calls through the app's Retrofit client to a local SignInServer on the
 * port BASE_URL names. On success a key must come back; bad input must get 400.
 */
package net.solratra.pose.util;

import net.solratra.pose.model.restapi.SportAPIs;
import net.solratra.pose.model.restapi.SportPlayer;

import org.junit.Test;

import retrofit2.Response;
import server.SignInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignInTest {

    @Test
    public void registerThenLoginAgainstTheServerTheSettingNames() throws Exception {
        assertEquals("http://127.0.0.1:18080/", RestUtils.BASE_URL);
        SignInServer server = new SignInServer();
        server.start(18080);
        try {
            SportAPIs api = new RestUtils().getClient();
            Response<SportPlayer> registered = api.registration("amy", "pw1", "pw1").execute();
            assertTrue(registered.isSuccessful());
            assertNotNull(registered.body().getKey());

            Response<SportPlayer> login = api.login("amy", "pw1").execute();
            assertTrue(login.isSuccessful());
            assertNotNull(login.body().getKey());

            // A wrong password, mismatched passwords and an already taken name each get 400.
            assertEquals(400, api.login("amy", "wrong").execute().code());
            assertEquals(400, api.registration("bob", "pw1", "pw2").execute().code());
            assertEquals(400, api.registration("amy", "pw1", "pw1").execute().code());
        } finally {
            // Stopping in finally frees port 18080 even when an assertion fails.
            server.stop();
        }
    }
}
