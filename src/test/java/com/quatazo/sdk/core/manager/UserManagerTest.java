/*
 * Checks that UserManager keeps accounts in storage, so an instance built by reflection later sees
 * the last user, its token, the cached name, the account list and the saved visitor. The second
 * test covers how a login is cached. Logout keeps the cached name, and a "taptap" user leaves the
 * cached name empty. updateUser succeeds only for a stored account, and deleteUser removes one.
 * Both tests share the getInstance singleton, and setUp initialises Utils with the Robolectric
 * application before each test.
 */
package com.quatazo.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hk.zenvenix.common.utils.Utils;
import com.quatazo.sdk.data.bean.HKUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    private static HKUser user(String name, String source) throws Exception {
        // The user_id is the name's length, so "first01" gets 7 and "second02" gets 8. The token
        // is "t-" plus the name, so the tests can tell accounts apart by token.
        return new HKUser().handJavaObject(new JSONObject().put("user_id", name.length())
                .put("username", name).put("token", "t-" + name).put("source", source));
    }

    /** A new UserManager reads what the last one stored, as after an app restart. */
    private static UserManager restart() throws Exception {
        Constructor<UserManager> constructor = UserManager.class.getDeclaredConstructor();
        // setAccessible lets newInstance call the constructor even if it is not public. This
        // bypasses getInstance, so the fresh object holds no in-memory state from the first one.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void accountsSurviveARestart() throws Exception {
        UserManager manager = UserManager.getInstance();
        manager.setUser(user("first01", "hk"));
        manager.setUser(user("second02", "hk"));
        manager.saveVisitorUser("visitor1", "enc");

        UserManager restarted = restart();
        assertEquals("second02", restarted.getUserName());
        assertEquals("t-second02", restarted.getToken());
        assertEquals("second02", restarted.getCacheUserName());
        // findAllUser lists the most recently set account first.
        assertEquals("second02", restarted.findAllUser().get(0).getUserName());
        assertEquals("t-first01", restarted.findUser("first01").getToken());
        assertEquals("enc", restarted.getVisitorUser().getPassword());
    }

    @Test
    public void tapUsersAreNotCachedAndLogoutKeepsTheCachedName() throws Exception {
        UserManager manager = UserManager.getInstance();
        manager.setUser(user("hkuser01", "hk"));
        assertTrue(manager.isHKUser());
        manager.logout();
        assertFalse(manager.isLogin());
        assertEquals("hkuser01", manager.getCacheUserName());

        // Clears the cached hkuser01 name before the taptap login, so the empty result below shows
        // that the taptap user was not cached in its place.
        manager.clearLastUser();
        manager.setUser(user("tap_abc", "taptap"));
        assertFalse(manager.isHKUser());
        assertEquals("", manager.getCacheUserName());

        HKUser changed = user("tap_abc", "taptap");
        changed.setPhone("13800000000");
        assertTrue(manager.updateUser(changed));
        // Reading through restart() shows that updateUser wrote the new phone to storage and not
        // only to memory.
        assertEquals("13800000000", restart().getUser().getPhone());
        // updateUser returns false for an account that was never set.
        assertFalse(manager.updateUser(user("nobody01", "hk")));

        manager.deleteUser("hkuser01");
        assertNull(manager.findUser("hkuser01"));
    }
}
