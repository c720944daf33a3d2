/*
 * Exercises ApiClient against the replacement server. It covers an unsigned login, signed project
 * calls whose sign depends on the saved session token, and the mapping of result statuses to error
 * text. Each test gets a fresh local database and server from ServerTest.
 */
package com.valredex;

import com.google.gson.Gson;
import com.valredex.api.ApiClient;
import com.valredex.api.ApiService;
import com.valredex.bean.result.BaseResult;
import com.valredex.bean.result.UserResult;
import com.valredex.util.AppPrefs;
import com.valredex.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The app's ApiClient against the replacement server: cookie login, signed calls, error texts. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends Screens.ServerTest {

    private final Gson gson = new Gson();

    private UserResult login(String password) {
        // createService(false) builds an unsigned service, since login needs no session.
        String json = ApiClient.getInstance().createService(false)
                .login(Screens.params("username", "13800000001", "password", password)).toBlocking().first();
        return gson.fromJson(json, UserResult.class);
    }

    private BaseResult projects() {
        ApiService signed = ApiClient.getInstance().createService(true);
        // createService(true) signs with the session stored by AppPrefs.saveUserData, so the
        // outcome depends on the user data saved last.
        return gson.fromJson(signed.getProjects(Screens.params()).toBlocking().first(), BaseResult.class);
    }

    @Test
    public void loginThenSignedCalls() {
        UserResult ok = login("test1234");
        assertEquals(0, ok.getStatus());
        // The signed calls below read the session saved here.
        AppPrefs.saveUserData(ok.getData());
        // The failed login comes after the save, so the stored session stays the good one.
        assertNotEquals(0, login("wrong").getStatus());

        assertEquals(0, projects().getStatus());

        // a sign made with another token is refused as an expired session
        ok.getData().setStoken("not-the-token");
        AppPrefs.saveUserData(ok.getData());
        BaseResult refused = projects();
        assertEquals(3, refused.getStatus());
        assertEquals(101015, refused.getErrorCode());
    }

    @Test
    public void errorTextForLocalMarkers() {
        BaseResult result = new BaseResult();
        result.setStatus(404);
        // Status 404 maps to the network error text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error),
                AppUtils.getErrorText(RuntimeEnvironment.getApplication(), result));
        // Status 501 gives the data error text even though a server message is set.
        result.setStatus(501);
        result.setErrorMessage("server text");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.data_error),
                AppUtils.getErrorText(RuntimeEnvironment.getApplication(), result));
        // Status 1 shows the server's own message.
        result.setStatus(1);
        assertEquals("server text", AppUtils.getErrorText(RuntimeEnvironment.getApplication(), result));
    }
}
