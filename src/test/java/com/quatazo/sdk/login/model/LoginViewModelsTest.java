/*
 * Tests the login view models directly rather than through screens, reading their LiveData values
 * after waiting on the main looper. The cases are the history list, the visitor random account
 * against a stub server, password reset with SMS codes, real-name verification, and carrier
 * one-key login. Most cases run against the shared test server from the base classes. The visitor
 * case starts its own HttpServer and points the host config at it.
 */
package com.quatazo.sdk.login.model;

import static org.junit.Assert.*;

import com.hk.zenvenix.base.HKConfig;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.login.LoginTestBase;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class LoginViewModelsTest extends LoginTestBase {

    @Test
    public void historyListsDeletesAndLogsInAgain() {
        register("player01", "secret1");
        register("player02", "secret2");
        // Installs the callback that fills success, which the history login at the end waits for.
        doLogin(false);
        HistoryViewModel vm = new HistoryViewModel();
        vm.cacheUser().observeForever(u -> { });
        vm.requestAllLoginUserInfo();
        // The list loads asynchronously, and half a second of looper time lets it post.
        passTime(500);
        List<HKUser> users = vm.loginUserInfoList().getValue();
        // The most recently registered account is listed first.
        assertEquals("player02", users.get(0).getUserName());
        assertEquals("player01", users.get(1).getUserName());
        assertEquals("player02", vm.cacheUser().getValue().getUserName());

        vm.deleteLoginUserInfo(users.get(0));
        assertEquals(1, vm.loginUserInfoList().getValue().size());
        assertNull(UserManager.getInstance().findUser("player02"));

        // The deleted account is no longer known, so the history login fails at once with 10101
        // and needs no wait.
        vm.requestLoginFromHistory("player02");
        assertEquals(10101, vm.getLoginResult().getValue().code);
        vm.requestLoginFromHistory("player01");
        waitFor(() -> success != null);
        assertEquals("history", success.getLoginSource());
        assertEquals("player01", UserManager.getInstance().getUserName());
    }

    @Test
    public void emptyRandomAccountEndsTheVisitorLoading() throws Exception {
        // A server that answers the random account with no username and password.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same reply, a success code with an empty data object.
        empty.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"msg\":\"ok\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // Port 0 let the system pick a free port, so the host is built from the port actually
        // bound.
        HKConfig.get().addConfigValue("hkhy_host", "http://127.0.0.1:" + empty.getAddress().getPort() + "/api");
        VisitorModel vm = new VisitorModel();
        vm.getRandAccount();
        // Loading shows as soon as the request starts, and it must end even though the reply holds
        // no account.
        assertTrue(vm.getLoadingState().getValue().showLoading);
        waitFor(() -> !vm.getLoadingState().getValue().showLoading);
        assertEquals("游客登录失败", vm.getToastTextObserver().getValue());
        // No quick-login result is posted for an empty account.
        assertNull(vm.getQuickLoginResult().getValue());
        empty.stop(0);
    }

    @Test
    public void forgotPasswordResetsWithTheSmsCode() {
        String phone = "13900139000";
        ForgotPwdViewModel vm = new ForgotPwdViewModel();
        // The phone login comes first, so the number has an account before its password is reset.
        vm.requestVerifyCode(phone, "LOGIN");
        waitFor(() -> server.lastSmsCode(phone) != null);
        vm.requestPhoneLogin(phone, server.lastSmsCode(phone));
        waitFor(() -> vm.getLoginResult().getValue() != null);

        vm.requestVerifyCode(phone, "PASSWORD_RESET");
        waitFor(() -> !vm.getLoadingState().getValue().showLoading);
        // A wrong code shows the generic network-error toast, not the server's message.
        vm.requestResetPassword(phone, "bad", "newpass1");
        waitFor(() -> str("hk_tips_net_error").equals(vm.getToastTextObserver().getValue()));
        vm.requestResetPassword(phone, server.lastSmsCode(phone), "newpass1");
        waitFor(() -> "success".equals(vm.getActionResult().getValue()));

        // Kept so the wait below can tell the account login's result from the earlier phone
        // login's result by identity.
        LoginResult phoneLogin = vm.getLoginResult().getValue();
        vm.requestAccountLogin(phone, "newpass1");
        waitFor(() -> vm.getLoginResult().getValue() != phoneLogin);
        assertTrue(vm.getLoginResult().getValue().isSuc());
    }

    @Test
    public void realNameKeepsTheMaskedIdentity() {
        RealNameViewModel vm = new RealNameViewModel();
        vm.requestRealName("张三丰", "11010119900307777X");
        // With no user logged in, the request stops locally with the no-login toast, so no wait is
        // needed.
        assertEquals(str("hk_tips_no_login"), vm.getToastTextObserver().getValue());

        register("player01", "secret1");
        vm.requestRealName("张三丰", "123");
        waitFor(() -> "invalid id name or id number".equals(vm.getToastTextObserver().getValue()));
        vm.requestRealName("张三丰", "11010119900307777X");
        waitFor(() -> "success".equals(vm.getResult().getValue()));
        HKUser user = UserManager.getInstance().getUser();
        // After success the stored user keeps only the masked name and ID number, not the values
        // sent.
        assertEquals("张**", user.getIdName());
        assertEquals("1101**********777X", user.getIdNumber());
    }

    @Test
    public void oneKeyLoginWithTheCarrierToken() {
        OneKeyViewModel vm = new OneKeyViewModel();
        // An empty carrier token fails.
        vm.requestOneKeyLogin("", "CM");
        waitFor(() -> vm.getLoginResult().getValue() != null);
        assertFalse(vm.getLoginResult().getValue().isSuc());

        vm.requestOneKeyLogin("carrier-token-1", "CM");
        waitFor(() -> vm.getLoginResult().getValue().isSuc());
        LoginResult result = vm.getLoginResult().getValue();
        assertEquals("oneKey", result.getLoginSource());
        assertTrue(result.data.getToken().length() > 0);
    }
}
