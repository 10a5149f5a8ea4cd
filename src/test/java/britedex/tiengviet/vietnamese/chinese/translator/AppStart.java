/*
 * Runs the app the way the start command does and prints the main screen. The output is a heading
 * naming the activity and the visible tab, then every visible text of the drawer layout's first
 * child.
 */
package britedex.tiengviet.vietnamese.chinese.translator;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import britedex.tiengviet.vietnamese.chinese.translator.activity.MainActivity;
import britedex.tiengviet.vietnamese.chinese.translator.fragment.TranslateFragment;

/**
 * The start command (see README): starts the app under Robolectric and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // AppRun.start includes the splash and its simulated six seconds.
        MainActivity main = AppRun.start().get();
        DrawerLayout drawer = main.findViewById(R.id.main_drawlayout);
        // The text tab counts as shown when TranslateFragment is visible; otherwise the heading
        // says voice.
        boolean textTab = AppRun.fragment(main, TranslateFragment.class).isVisible();
        // Only the drawer's first child is walked, so texts in its other children are left out.
        System.out.println("=== " + main.getClass().getSimpleName() + " (" + (textTab ? "text" : "voice")
                + " tab shown) ===\n" + AppRun.visibleTexts(drawer.getChildAt(0)));
    }
}
