/*
 * Checks the request-key handshake in HttpManager against the fake backend. A POST to GetUserKey
 * returns a key that the callback stores through DBManager. A later request sent with empty
 * parameters is then expected to carry MachineNo and DesKey, which HttpManager takes from that
 * stored token. The order matters: the token must be stored before the second request is sent.
 */
package com.jalnovo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.jalnovo.TestEnv;
import com.jalnovo.bean.TokenKeyBean;
import com.jalnovo.db.domain.RequestToken;
import com.jalnovo.server.BackendServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /** As WelcomeAct on a first launch: the key from the server is stored, and later requests carry it. */
    @Test
    public void requestKeyIsStoredAndSignsLaterRequests() {
        BackendServer server = TestEnv.start();
        // A fresh environment starts with no stored token, so a non-null token later can only come
        // from this request.
        assertNull(DBManager.newInstance().getRequestToken());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("MachineNo", "m1");
        HttpManager.sendPostRequestByCallBack("http://service.app.example/api/GetUserKey", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The callback parses the response body into a TokenKeyBean and stores it;
                        // DBManager.getRequestToken then returns it as a RequestToken.
                        DBManager.newInstance().saveRequestToken2Server(
                                new Gson().fromJson(responseInfo.result, TokenKeyBean.class));
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The error is thrown on whatever thread runs the callback.
                        throw new AssertionError(msg);
                    }
                });
        // The request completes asynchronously, so this waits until the token is stored.
        TestEnv.waitUntil(() -> DBManager.newInstance().getRequestToken() != null);
        RequestToken token = DBManager.newInstance().getRequestToken();
        // The stored key must equal the VerifyKey the server keeps for machine "m1".
        assertEquals(server.store.find("userKeys", "MachineNo", "m1").get("VerifyKey").getAsString(),
                token.getVerifyKey());

        // The parameter map is empty and the callback is null, so any MachineNo or DesKey seen by
        // the server was added by HttpManager.
        HttpManager.sendPostRequest("http://service.app.example/api/UpdateUserSorce", new HashMap<String, Object>(), null);
        TestEnv.waitUntil(() -> !server.requests("/api/UpdateUserSorce").isEmpty());
        List<BackendServer.Request> sent = server.requests("/api/UpdateUserSorce");
        // "m1" is the machine number from the first request, which shows that the stored token
        // supplies it.
        assertEquals("m1", sent.get(0).param("MachineNo"));
        assertNotNull(sent.get(0).param("DesKey"));
    }
}
