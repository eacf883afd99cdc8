/*
 * Drives MainActivity under Robolectric against CodesApiServer, which is started once per class on
 * a free port, with ItemDataImpl.URL_BASE repointed at it before each test. Each test starts the
 * activity, waits for the list's adapter to hold an exact run of codes, then checks the action bar
 * title. Clicking rows by their code walks from the code sets down to a leaf, which starts
 * ItemDetailActivity. Because the list fills in later, waitFor polls while idling the main looper
 * until a condition holds or ten seconds pass. The detail, favorites, search, scroll and error
 * paths are checked through the same helpers.
 */
package com.dalrotec.icdcodes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotec.icdcodes.data.ItemDataImpl;
import com.dalrotec.icdcodes.model.Item;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import codesapi.CodesApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each screen and action of the app, driven through MainActivity against the stub API server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static HttpServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port; the tests read the real one back from
        // getAddress.
        server = CodesApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAppAtServer() {
        // URL_BASE is static and unreachableApiGivesAMessage points it at a closed port, so it is
        // reset before every test; without this, later tests would fail to connect.
        ItemDataImpl.URL_BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    private void start() {
        // setup() runs the activity through create, start and resume, so onCreate has built the
        // state and asked for the first list before the test goes on.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls every 10 ms for up to 10000 ms. Each round idles the main looper so that posted
     * callbacks run and update the views. On timeout the assertTrue fails the test instead of
     * letting it loop forever.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ListView list() {
        return activity.findViewById(R.id.list_codes);
    }

    /**
     * Reads the codes straight from the adapter's Item objects, so the check is on the data the
     * list holds.
     */
    private List<String> shown() {
        ListAdapter adapter = list().getAdapter();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            codes.add(((Item) adapter.getItem(i)).getCode());
        }
        return codes;
    }

    /**
     * The whole list is compared in order, so a list that is partly filled or still shows the
     * previous level keeps the wait going; the title is checked only once the codes match.
     */
    private void waitForList(String title, String... codes) throws InterruptedException {
        waitFor(() -> shown().equals(Arrays.asList(codes)));
        assertEquals(title, activity.getSupportActionBar().getTitle());
    }

    /**
     * Finds the row by code and passes its position as both position and id, with no view; the
     * code must already be shown.
     */
    private void click(String code) {
        int position = shown().indexOf(code);
        list().performItemClick(null, position, position);
    }

    /**
     * Idles first so that a pending menu rebuild runs before the search item's visibility is read.
     */
    private boolean searchShown() {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.action_search).isVisible();
    }

    /**
     * Passing true as the submit flag calls onQueryTextSubmit, as pressing search on the keyboard
     * would.
     */
    private void search(String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
    }

    /**
     * Waits for the Snackbar's text view to appear, then returns its text.
     */
    private String message() throws InterruptedException {
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent from Robolectric's queue, so the lambda stores it
     * in the array; a second call would not return it again.
     */
    private Intent waitForStartedDetail() throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ItemDetailActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private void openIcd10() throws InterruptedException {
        start();
        waitForList("Code sets", "icd-10-cm", "icd-9-cm");
        click("icd-10-cm");
        waitForList("ICD-10-CM", "A00-B99", "J00-J99");
    }

    private ItemDetailActivity openCholeraDetail() throws InterruptedException {
        openIcd10();
        click("A00-B99");
        waitForList("A00-B99", "A00", "A01");
        click("A00");
        waitForList("A00", "A00.0", "A00.1");
        click("A00.0");
        Intent intent = waitForStartedDetail();
        // The clicked row's code was icd-10-cm, yet the detail receives icd10cm, so the test pins
        // the exact value the detail screen gets.
        assertEquals("icd10cm", intent.getStringExtra("_set_code"));
        // Builds the detail activity from the captured intent, as the system would on starting it.
        return Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
    }

    /**
     * Search is hidden on the code sets list and shown once a set is open.
     */
    @Test
    public void listsTheCodeSetsThenASetAndAParent() throws Exception {
        start();
        waitForList("Code sets", "icd-10-cm", "icd-9-cm");
        assertFalse(searchShown());
        click("icd-9-cm");
        waitForList("ICD-9-CM", "001-139", "460-519");
        assertTrue(searchShown());
        click("001-139");
        waitForList("001-139", "001");
    }

    @Test
    public void leafOpensDetailWithCodeTitleAndFormattedNotes() throws Exception {
        ItemDetailActivity detail = openCholeraDetail();
        assertEquals("A00.0-Cholera due to Vibrio cholerae 01, biovar cholerae",
                ((TextView) detail.findViewById(R.id.tv_content_general)).getText().toString());
        assertEquals("Includes:\n \u2022 classical cholera\nExcludes1:\n   \u2022 carrier of cholera (Z22.1)",
                ((TextView) detail.findViewById(R.id.tv_content_notes)).getText().toString());
    }

    /**
     * Each Back press goes up exactly one level, down to the code sets, where search is hidden
     * again.
     */
    @Test
    public void backShowsTheListTheUserCameFrom() throws Exception {
        openIcd10();
        click("A00-B99");
        waitForList("A00-B99", "A00", "A01");
        activity.onBackPressed();
        waitForList("ICD-10-CM", "A00-B99", "J00-J99");
        click("J00-J99");
        waitForList("J00-J99", "J00", "J01");
        click("J01");
        waitForList("J01", "J01.0");
        activity.onBackPressed();
        waitForList("J00-J99", "J00", "J01");
        activity.onBackPressed();
        waitForList("ICD-10-CM", "A00-B99", "J00-J99");
        activity.onBackPressed();
        waitForList("Code sets", "icd-10-cm", "icd-9-cm");
        assertFalse(searchShown());
    }

    /**
     * A match keeps the set's title above the results; a query with no match gives a Snackbar
     * message.
     */
    @Test
    public void searchListsTheMatchesOrSaysThereAreNone() throws Exception {
        openIcd10();
        search("maxillary sinusitis");
        waitForList("ICD-10-CM", "J01.0", "J01.00", "J01.01");
        search("zzz");
        assertEquals("[Not returning data for this search]", message());
    }

    /**
     * btn_start toggles the favorite on the detail screen. The favorites menu item then lists it,
     * and opening it passes the stored Item with the code set it was saved under. Back from
     * favorites returns to the code sets.
     */
    @Test
    public void favoriteToggledOnDetailIsListedAndOpens() throws Exception {
        ItemDetailActivity detail = openCholeraDetail();
        detail.findViewById(R.id.btn_start).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        waitForList("Favorites", "A00.0");
        click("A00.0");
        Intent intent = waitForStartedDetail();
        assertEquals("A00.0", ((Item) intent.getSerializableExtra("_item")).getCode());
        assertEquals("icd10cm", intent.getStringExtra("_set_code"));
        activity.onBackPressed();
        waitForList("Code sets", "icd-10-cm", "icd-9-cm");
    }

    @Test
    public void readMoreOpensTheLink() throws Exception {
        ItemDetailActivity detail = openCholeraDetail();
        // The browser is registered for this exact VIEW intent so the package manager resolves it;
        // the URL must equal the link the detail screen opens.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://codes.example.org/icd10cm/A00.0"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(view, browser);
        TextView readMore = detail.findViewById(R.id.tv_link_read_more);
        assertEquals("Read more", readMore.getText().toString());
        readMore.performClick();
        // Read without waitFor, since the click starts the activity at once.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }

    @Test
    public void scrollingUpHidesTheBarAndDownShowsIt() throws Exception {
        start();
        ViewGroup.MarginLayoutParams adParams =
                (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.adView).getLayoutParams();
        int margin = adParams.bottomMargin;
        // The ad starts with a bottom margin. Scrolling UP removes it and moves the app bar up by
        // its own height; DOWN restores both.
        assertTrue(margin > 0);
        AppBarLayout appBar = activity.findViewById(R.id.appbar);
        // ObservableListView hands the list's scroll state to its callbacks, the CodeListViewState.
        CodeListViewState state = (CodeListViewState) list().getOnItemClickListener();
        state.onUpOrCancelMotionEvent(ScrollState.UP);
        // Advances the looper clock one second so the animation runs to its end before positions
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, adParams.bottomMargin);
        assertEquals(-appBar.getHeight(), appBar.getTop());
        state.onUpOrCancelMotionEvent(ScrollState.DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(margin, adParams.bottomMargin);
        assertEquals(0, appBar.getTop());
    }

    @Test
    public void unreachableApiGivesAMessage() throws Exception {
        // Binding a ServerSocket and then closing it yields a port with nothing listening, so the
        // app's first request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ItemDataImpl.URL_BASE = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
        }
        start();
        // The message includes the error's name among other text, so containment is checked rather
        // than equality.
        assertTrue(message().contains("NoConnectionError"));
    }
}
