/*
 * Tests the paging containers. pager.json shows a ViewPager with tabs, a presentation pager built
 * on ViewPager2, and a container that switches fragments on an event. frag.json runs a
 * ContentFragment whose node reads arguments and reports its view's lifecycle through toasts. Each
 * test starts Main through ListsTest.start and checks the resulting views or fragments.
 */
package com.renbetro.phthnh.containers;

import static com.renbetro.phthnh.containers.ListsTest.start;
import static com.renbetro.phthnh.containers.ListsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.norteren.ab.easy.EasyFragment;
import com.renbetro.phthnh.ContentFragment;
import com.renbetro.phthnh.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void pagerAndPresentationPagerShowTheirPagesWithTabs() throws Exception {
        Main main = start("pager.json");
        ViewPager pager = view(main, "pager_view");
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Tab two", pager.getAdapter().getPageTitle(1).toString());
        TabLayout tabs = view(main, "pager_tabs");
        assertEquals(3, tabs.getTabCount());
        assertEquals("Tab three", tabs.getTabAt(2).getText().toString());
        // The first page's pager_page TextView holds "one".
        assertEquals("one", ((TextView) pager.findViewById(main.getResources().getIdentifier("pager_page", "id", main.getPackageName()))).getText().toString());
        android.view.ViewGroup present = view(main, "pager_present");
        // The presentation pager's inner ViewPager2 and TabLayout use the library's own ids, not
        // app ids.
        assertEquals(2, ((ViewPager2) present.findViewById(com.norteren.easy.R.id.viewPager)).getAdapter().getItemCount());
        assertEquals(2, ((TabLayout) present.findViewById(com.norteren.easy.R.id.tabLayout)).getTabCount());
    }

    @Test
    public void eventControlledContainerSwitchesOnItsEvent() throws Exception {
        Main main = start("pager.json");
        int pages = main.getResources().getIdentifier("pager_pages", "id", main.getPackageName());
        Fragment first = main.getSupportFragmentManager().findFragmentById(pages);
        assertTrue(first instanceof EasyFragment);
        view(main, "pager_next").performClick();
        ShadowLooper.idleMainLooper();
        Fragment now = main.getSupportFragmentManager().findFragmentById(pages);
        // The click posts the switch, so after idling the container holds a new fragment whose
        // view includes list_row.
        assertTrue(now != first);
        assertTrue(now.getView().findViewById(main.getResources().getIdentifier("list_row", "id", main.getPackageName())) != null);
    }

    @Test
    public void contentFragmentRunsItsNodeAndTakesArguments() throws Exception {
        Main main = start("frag.json");
        TextView arg = view(main, "fragment_arg");
        // Before any arguments are passed, the fragment shows "nobody".
        assertEquals("nobody", arg.getText().toString());
        assertTrue(ShadowToast.showedToast("view of ContentFragment"));
        // Waits up to 50 rounds of 100 ms of real time, idling the looper each round. The
        // "offline" toast comes from work that one idle of the main looper alone does not finish.
        for (int i = 0; i < 50 && !ShadowToast.showedToast("offline"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.showedToast("offline"));
        view(main, "fragment_swap").performClick();
        ShadowLooper.idleMainLooper();
        // The swap destroys the first fragment's view, which shows "view gone". The new
        // ContentFragment in container then shows the argument "Ann".
        assertTrue(ShadowToast.showedToast("view gone"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(com.renbetro.phthnh.R.id.container) instanceof ContentFragment);
        assertEquals("Ann", ((TextView) view(main, "fragment_arg")).getText().toString());
    }
}
