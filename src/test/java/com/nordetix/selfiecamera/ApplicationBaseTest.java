/*
 * Robolectric tests of app-wide pieces: resource ids pinned in public.xml, the application's count
 * of live activities, the settings and collected filters that ApplicationPreference keeps, and
 * DoPost against a local ContentServer. The pin test reads public.xml as plain text and compares
 * each pinned id with fields of R classes found by reflection. The preference test runs its calls
 * in order, each step reading what the earlier ones stored.
 */
package com.nordetix.selfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.SharedPreferences;

import com.nordetix.moreapp.util.DoPost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationBaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Every pin in public.xml holds in the generated R and in the R.java file that ships it. */
    @Test
    public void pinnedIdsMatchTheShippedRFiles() throws Exception {
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/public.xml").toPath()), "UTF-8");
        // The groups are the resource type, the name and the hex id without its 0x prefix, which
        // is how idOf and the parse below use them.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        int pins = 0;
        while (m.find()) {
            // Parsed as a long and then cast, so an id with the top bit set still gives the same
            // 32-bit int that R holds, where Integer.parseInt would throw.
            int pinned = (int) Long.parseLong(m.group(3), 16);
            assertEquals(m.group(2), pinned, idOf("com.nordetix.selfiecamera.R", m.group(1), m.group(2)));
            Integer shipped = null;
            // Each shipped R is tried in turn, and a later hit overwrites an earlier one; a
            // missing class or field is skipped by the empty catch, and if neither R has the name,
            // shipped stays null and the assertion below fails.
            for (String shippedR : new String[] { "com.nordetix.cropper.R", "com.nordetix.ad.R" }) {
                try {
                    shipped = idOf(shippedR, m.group(1), m.group(2));
                } catch (ReflectiveOperationException notThere) {
                }
            }
            assertEquals(m.group(2), Integer.valueOf(pinned), shipped);
            pins++;
        }
        // A pattern that matched nothing would pass the loop by running it zero times, so a
        // minimum count is required.
        assertTrue(pins > 20);
    }

    /**
     * Reads the static int field with the given name from the nested class r$type; throws if the
     * class or the field is absent.
     */
    private static int idOf(String r, String type, String name) throws ReflectiveOperationException {
        return Class.forName(r + "$" + type).getField(name).getInt(null);
    }

    @Test
    public void countsTheActivitiesAlive() {
        int before = SelfieApplication.getApplication().getStartedActivitysCount();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        // The second controller is only created, never started, yet still adds one, so the count
        // follows creation and destruction rather than start and stop.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        assertEquals(before + 2, SelfieApplication.getApplication().getStartedActivitysCount());
        second.destroy();
        first.stop().destroy();
        assertEquals(before, SelfieApplication.getApplication().getStartedActivitysCount());
    }

    @Test
    public void keepsSettingsAndCollectedFilters() {
        // defaults are values that MoreFragment's and RatioListFragment's lists hold
        assertTrue(Arrays.asList(1, 2, 3).contains(ApplicationPreference.getFlashLightMode()));
        assertTrue(Arrays.asList(0, 1).contains(ApplicationPreference.getCameraId()));
        assertTrue(Arrays.asList(0, 3, 5, 10, 15).contains(ApplicationPreference.getPhotographDelayTime()));
        assertTrue(Arrays.asList(0, 1, 3).contains(ApplicationPreference.getPhotoPanesSpaceTime()));

        // addCollectedFilter returns true only for an id not yet collected; the repeat of 12
        // returns false and adds nothing.
        assertTrue(ApplicationPreference.addCollectedFilter(12));
        assertTrue(ApplicationPreference.addCollectedFilter(7));
        assertFalse(ApplicationPreference.addCollectedFilter(12));
        List<Integer> collected = ApplicationPreference.getCollectedFilters();
        // The list comes back in ascending order, 7 before 12, although 12 was added first.
        assertEquals(Arrays.asList(7, 12), collected);
        collected.clear(); // a copy: the stored list stays
        ApplicationPreference.removeCollectedFilter(7);
        assertEquals(Arrays.asList(12), ApplicationPreference.getCollectedFilters());

        ApplicationPreference.setPhotographDelayTime(10);
        ApplicationPreference.setAutoSave(true);
        assertEquals(10, ApplicationPreference.getPhotographDelayTime());
        assertTrue(ApplicationPreference.isAutoSave());
    }

    @Test
    public void theEmojiClickReachesPreferenceListenersUnderItsKey() {
        final String[] changed = new String[1];
        // The key of each change goes into a one-slot array, because the lambda can only capture
        // effectively final locals.
        SharedPreferences.OnSharedPreferenceChangeListener l = (prefs, key) -> changed[0] = key;
        ApplicationPreference.registerOnSharedPreferenceChangeListener(l);
        ApplicationPreference.setEmojiClicked();
        ApplicationPreference.unregisterOnSharedPreferenceChangeListener(l);
        assertEquals("is_emoji_clicked", changed[0]);
        assertTrue(ApplicationPreference.isEmojiClicked());
    }

    @Test
    public void postsJsonToTheContentServer() throws Exception {
        File pack = new File(folder.getRoot(), "store/0/7_Cats");
        pack.mkdirs();
        Files.write(new File(pack, "preview.png").toPath(), new byte[] { 1 });
        Files.write(new File(pack, "01.png").toPath(), new byte[] { 2 });
        ContentServer server = ContentServer.start(folder.getRoot());
        try {
            // The request is answered by the ContentServer started above, from the files under the
            // temporary folder.
            JSONObject reply = new JSONObject(DoPost.doPost("https://store.example/StoreWeb/stickNew/getStickList.do",
                    new JSONObject().put("type", 0).toString()));
            assertEquals(10000, reply.getInt("status"));
            JSONObject cate = reply.getJSONArray("list").getJSONObject(0);
            assertEquals(7, cate.getInt("id"));
            assertEquals("Cats", cate.getString("name"));
        } finally {
            server.stop();
        }
        try {
            // Nothing answers on port 1 of the loopback address, so the connection is refused, and
            // DoPost must throw IOException rather than return.
            DoPost.doPost("http://127.0.0.1:" + 1 + "/nothing", "{}");
            fail("a refused connection must throw");
        } catch (IOException expected) {
        }
    }
}
