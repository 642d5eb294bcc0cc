/*
 * Writes one value of each type through Config and removes one key. It then simulates a process
 * restart and checks that the values come back from the stored preferences file. Absent keys must
 * give null, zero or the supplied default.
 */
package io.galvafen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = BaseContext.class)
public class ConfigTest {

    @Test
    public void valuesSurviveRestart() throws Exception {
        Config.putString("config_login_user", "{\"token\":\"abc\"}");
        Config.putString("default_address_cache", "x");
        Config.putLong("config_server_time", 1500000000000L);
        Config.putInt("hardcode_version_code", 15000);
        Config.putBoolean("key_only_wifi_upload", true);
        Config.remove("default_address_cache");

        // A restart: drop the process's SharedPreferences cache so the next read loads the file.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);

        // The removed key must read as null, not as the earlier "x".
        assertEquals("{\"token\":\"abc\"}", Config.getString("config_login_user"));
        assertNull(Config.getString("default_address_cache"));
        assertEquals(1500000000000L, Config.getLong("config_server_time"));
        assertEquals(15000, Config.getInt("hardcode_version_code"));
        assertTrue(Config.getBoolean("key_only_wifi_upload", false));
        // Keys never written fall back to 0 for longs and to the passed default for booleans.
        assertEquals(0L, Config.getLong("config_goods_first_update"));
        assertFalse(Config.getBoolean("config_first_open_missing", false));
    }
}
