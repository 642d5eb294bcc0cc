/*
 * Checks that Prefs keeps a list as a set. The duplicate "b" is dropped, order is not compared
 * because both sides become HashSets, and a key that was never set reads back as an empty list
 * rather than null.
 */
package io.galvafen.telnetia.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsTest {

    @Test
    public void listDropsDuplicatesAndMissingKeyIsEmpty() {
        // init has to run before set or get and is given the Robolectric application.
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.set("order", Arrays.asList("b", "a", "b"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(Prefs.get("order")));
        assertEquals(2, Prefs.get("order").size());
        assertEquals(0, Prefs.get("missing").size());
    }
}
