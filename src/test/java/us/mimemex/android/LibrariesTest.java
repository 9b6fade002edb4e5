/*
 * Robolectric tests of the bundled libraries: Twig's level filter and call-site prefix, checked
 * through a logger that records into a list; LogcatLogger's tag prefix and message splitting,
 * checked through ShadowLog; RobotoTypeface caching and a missing font; and the faces Roboto views
 * take from a layout. Each Twig.Builder build replaces Twig's global settings, so tearDown
 * restores the defaults.
 */
package us.mimemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvolix.android.ui.TypefaceHelper;
import com.syvolix.android.ui.roboto.RobotoTypeface;
import com.syvolix.twig.LogLevel;
import com.syvolix.twig.LogTuple;
import com.syvolix.twig.Twig;
import com.syvolix.twig.logger.AbsLogger;
import com.syvolix.twig.logger.LogcatLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    private final List<String> mLogged = new ArrayList<>();
    /**
     * Records each entry as level, tag and message separated by spaces, in the order Twig hands
     * them over.
     */
    private final AbsLogger mLogger = new AbsLogger() {
        @Override
        public void log(LogTuple tuple) {
            mLogged.add(tuple.getLogLevel() + " " + tuple.getTag() + " " + tuple.getMessage());
        }
    };

    @After
    public void tearDown() {
        // Building a default Twig drops mLogger, so the next test's logging doesn't reach this
        // instance's list.
        new Twig.Builder().build();
    }

    @Test
    public void twigDropsLevelsBelowTheMinimumAndHandsTheRestToItsLogger() {
        new Twig.Builder().setLogger(mLogger).setMinimumLogLevel(LogLevel.DEBUG).build();
        Twig.v("tag", "v");
        Twig.i("tag", "i");
        Twig.d("tag", "d");
        Twig.w("tag", "w");
        Twig.e("tag", "e");
        new Twig.Builder().setLogger(mLogger).setMinimumLogLevel(LogLevel.INFO).build();
        Twig.d("tag", "d2");
        // With minimum DEBUG only verbose is dropped; after rebuilding with INFO the debug call is
        // dropped too, leaving four entries.
        assertEquals("[INFO tag i, DEBUG tag d, WARN tag w, ERROR tag e]", mLogged.toString());
    }

    private static void logHere() {
        Twig.i("tag", "hello");
    }

    @Test
    public void twigPrefixesTheCallingFramesWithShortOrFullClassNames() {
        // One stack entry is kept; the expected prefix names the test method, the caller of
        // logHere, then a number in parentheses and '-> ' before the message.
        new Twig.Builder().setLogger(mLogger).setMaxStackEntries(1).build();
        logHere();
        new Twig.Builder().setLogger(mLogger).setMaxStackEntries(1).showFullyQualifiedClassNames(true).build();
        logHere();
        String method = "twigPrefixesTheCallingFramesWithShortOrFullClassNames";
        assertTrue(mLogged.get(0), mLogged.get(0).matches("INFO tag LibrariesTest\\." + method + "\\(\\d+\\)-> hello"));
        assertTrue(mLogged.get(1), mLogged.get(1).matches("INFO tag us\\.mimemex\\.android\\.LibrariesTest\\." + method + "\\(\\d+\\)-> hello"));
    }

    @Test
    public void logcatLoggerPrefixesTagsAndSplitsLongMessagesWhateverTwigsLevel() {
        new Twig.Builder().setMinimumLogLevel(LogLevel.ERROR).build();
        // Twig's minimum is ERROR, yet both calls reach logcat; with prefix app and 4, the
        // ten-character message splits into 0123, 4567 and 89 under tag app:tag, while an empty
        // prefix leaves the tag as given.
        new LogcatLogger("app", 4).w("tag", "0123456789");
        new LogcatLogger("").v("tag", "plain");
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.add(item.type + " " + item.tag + " " + item.msg);
        }
        // Only the last four logcat entries are compared, since other code may have logged before.
        assertEquals("[" + Log.WARN + " app:tag 0123, " + Log.WARN + " app:tag 4567, " + Log.WARN + " app:tag 89, "
                + Log.VERBOSE + " tag plain]", logs.subList(logs.size() - 4, logs.size()).toString());
    }

    @Test
    public void everyRobotoFaceLoadsOnceAndAMissingFontIsRetried() {
        Context context = RuntimeEnvironment.getApplication();
        for (RobotoTypeface face : RobotoTypeface.values()) {
            assertNotNull(face.name(), face.getTypeface(context));
            // The same object on repeated calls shows each face is loaded once and cached.
            assertSame(face.getTypeface(context), face.getTypeface(context));
        }
        assertNull(TypefaceHelper.getTypeface(context, "fonts/Roboto-Missing.ttf"));
        assertNull(TypefaceHelper.getTypeface(context, "fonts/Roboto-Missing.ttf"));
        // Both lookups of the missing font return null and each logs under the Typeface tag, so a
        // failure isn't cached and the next call tries again.
        assertEquals(2, ShadowLog.getLogsForTag("Typeface").size());
    }

    @Test
    public void robotoViewsShowTheFaceThatTheLayoutGives() {
        Context context = RuntimeEnvironment.getApplication();
        // The camera layout is inflated without a parent; the test expects its Take photo button
        // in Medium and its instructions in Regular, as the same cached instances.
        View camera = LayoutInflater.from(context).inflate(R.layout.fragment_camera, null);
        assertSame(RobotoTypeface.MEDIUM.getTypeface(context), ((TextView) camera.findViewById(R.id.takePhotoButton)).getTypeface());
        assertSame(RobotoTypeface.REGULAR.getTypeface(context),
                ((TextView) camera.findViewById(R.id.cameraInstructionsTextView)).getTypeface());
    }
}
