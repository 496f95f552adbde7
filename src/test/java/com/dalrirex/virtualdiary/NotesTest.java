/*
 * Tests the notes list in MainActivity, ShowNoteActivity and the navigation drawer. Each test logs
 * in a user through loginUser, puts notes on the stub server with addServerNote, starts from the
 * splash, and checks the RecyclerView, the notes stored in Realm and the notes on the server.
 * waitForRows counts a list as loaded once the adapter size matches and the add button is enabled
 * again. row forces a layout so view holders exist to read and click. Server-side changes reach
 * the screen only after a refetch, triggered by pullToRefresh or by returning a result to main.
 */
package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrirex.virtualdiary.enums.TypeUser;
import com.dalrirex.virtualdiary.objects.ObjectNotes;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import io.realm.Realm;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notes list, ShowNoteActivity and the drawer, run from the launcher against the stub server. */
public class NotesTest extends AppTestCase {

    @Test
    public void listFetchedAtStartAndOnPullToRefresh() throws Exception {
        ObjectUser user = loginUser("ana@example.com", "secret1", false);
        addServerNote(user, "First", "one", 0);
        addServerNote(user, "Second", "two", 1);
        MainActivity main = startFromSplash();
        waitForRows(main, 2);
        // "Second" was added last, yet it is row 0 and "First" is row 1, so the list is expected
        // newest first.
        assertEquals("Second", rowText(main, 0, R.id.titleNote));
        assertEquals("one", rowText(main, 1, R.id.textNote));
        assertEquals(2, storedNotes());

        // The third note is visible only after a pull, and it then becomes the top row.
        addServerNote(user, "Third", "three", 0);
        pullToRefresh(main);
        waitForRows(main, 3);
        assertEquals("Third", rowText(main, 0, R.id.titleNote));
        assertEquals(3, storedNotes());
    }

    @Test
    public void highlightedFilterAsksOnlyHighlightedNotes() throws Exception {
        // A premium user is logged in here, and the star action is expected to be visible for this
        // user.
        ObjectUser user = loginUser("ana@example.com", "secret1", true);
        addServerNote(user, "Plain", "one", 0);
        addServerNote(user, "Starred", "two", 1);
        MainActivity main = startFromSplash();
        waitForRows(main, 2);

        MenuItem star = main.toolbar.getMenu().findItem(R.id.action_star);
        assertTrue(star.isVisible());
        main.onOptionsItemSelected(star);
        waitForRows(main, 1);
        assertEquals("Starred", rowText(main, 0, R.id.titleNote));
        // Realm still holds both notes while the filter shows one, so filtering does not drop
        // stored notes.
        assertEquals(2, storedNotes());

        // A pull and the return from a note keep the filter
        addServerNote(user, "Plain too", "three", 0);
        addServerNote(user, "Starred too", "four", 1);
        pullToRefresh(main);
        // After the pull, the two highlighted notes are shown and the two plain ones are not.
        waitForRows(main, 2);
        row(main, 0).performClick();
        // A RESULT_OK from the opened note makes main fetch again, and the filter must still show
        // 2 rows.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitForRows(main, 2);
        // Selecting the star again turns the filter off, which brings back all four notes.
        main.onOptionsItemSelected(star);
        waitForRows(main, 4);
    }

    @Test
    public void newNoteIsSavedOnServerAndListFetchedAgain() throws Exception {
        ObjectUser user = loginUser("ana@example.com", "secret1", false);
        MainActivity main = startFromSplash();
        // A null adapter counts as zero rows, so this passes on an empty list once the add button
        // is enabled.
        waitForRows(main, 0);
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShowNoteActivity note = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();

        // Empty title or text are refused on their field and nothing is sent
        EditText title = (EditText) note.findViewById(R.id.editTextTitle);
        EditText text = (EditText) note.findViewById(R.id.editTextContent);
        text.setText("Buy bread");
        // With an empty title the save is refused with an error on the title field.
        tapMenu(note, R.id.action_save_note);
        assertNotNull(title.getError());
        title.setText("Shopping");
        // A text of only a space is refused too, so blank content counts as empty.
        text.setText(" ");
        tapMenu(note, R.id.action_save_note);
        assertNotNull(text.getError());
        assertFalse(note.isFinishing());
        // Neither refused save may send anything to the server.
        assertEquals(0, serverNotes(user).length());

        text.setText("Buy bread");
        // Toggling highlight before saving must reach the server as Highlighted 1.
        tapMenu(note, R.id.action_highlight_note);
        saveAndWait(note);
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        JSONObject saved = serverNotes(user).getJSONObject(0);
        assertEquals("Shopping", saved.getString("Title"));
        assertTrue(saved.getString("ContentHTML").contains("Buy bread"));
        // The saved text must appear in both the HTML and the serialized content.
        assertTrue(saved.getString("ContentSerialized").contains("Buy bread"));
        assertEquals(1, saved.getInt("Highlighted"));

        // Returning RESULT_OK to main triggers the refetch that shows the new note.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitForRows(main, 1);
        assertEquals("Buy bread", rowText(main, 0, R.id.textNote));
    }

    @Test
    public void noteOpenedFromRowIsEditedOnServer() throws Exception {
        ObjectUser user = loginUser("ana@example.com", "secret1", false);
        addServerNote(user, "Trip", "Pack the bags", 0);
        MainActivity main = startFromSplash();
        waitForRows(main, 1);
        row(main, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShowNoteActivity note = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();

        EditText title = (EditText) note.findViewById(R.id.editTextTitle);
        assertEquals("Trip", title.getText().toString());
        assertEquals("Pack the bags", ((EditText) note.findViewById(R.id.editTextContent)).getText().toString());
        // A note opened from the list is read-only until the edit action makes its fields
        // focusable.
        assertFalse(title.isFocusable());
        tapMenu(note, R.id.action_edit_note);
        assertTrue(title.isFocusable());
        title.setText("Trip to Rome");
        saveAndWait(note);
        JSONArray notes = serverNotes(user);
        // The server must still hold a single note, so saving an opened note edits it instead of
        // creating another.
        assertEquals(1, notes.length());
        assertEquals("Trip to Rome", notes.getJSONObject(0).getString("Title"));

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowText(main, 0, R.id.titleNote).equals("Trip to Rome");
            }
        });
    }

    @Test
    public void starToggledIsStoredAndSent() throws Exception {
        final ObjectUser user = loginUser("ana@example.com", "secret1", false);
        addServerNote(user, "Trip", "Pack the bags", 0);
        MainActivity main = startFromSplash();
        waitForRows(main, 1);
        // Tapping a row's star updates Realm at once, as the next line checks without waiting. The
        // server update is waited for afterwards.
        row(main, 0).findViewById(R.id.iconStar).performClick();

        assertEquals(1, Realm.getDefaultInstance().where(ObjectNotes.class).findFirst().getHighlighted());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverNotes(user).getJSONObject(0).getInt("Highlighted") == 1;
            }
        });
    }

    @Test
    public void selectedNotesAreDeletedOnServerAndList() throws Exception {
        final ObjectUser user = loginUser("ana@example.com", "secret1", false);
        addServerNote(user, "One", "1", 0);
        addServerNote(user, "Two", "2", 0);
        addServerNote(user, "Three", "3", 0);
        MainActivity main = startFromSplash();
        waitForRows(main, 3);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeContainer);

        // Deselecting the only selected row closes the action mode
        row(main, 1).performLongClick();
        // A long click starts selection mode and disables pull-to-refresh until the mode closes.
        assertFalse(swipe.isEnabled());
        row(main, 1).performClick();
        assertTrue(swipe.isEnabled());

        // With newest first, the rows are Three, Two and One. Long-clicking row 0 and tapping row
        // 2's icon selects Three and One, so only Two is left.
        row(main, 0).performLongClick();
        row(main, 2).findViewById(R.id.iconNote).performClick();
        main.findViewById(R.id.action_delete).performClick();
        // Deleting closes selection mode, which enables the swipe again.
        assertTrue(swipe.isEnabled());
        waitForRows(main, 1);
        assertEquals("Two", rowText(main, 0, R.id.titleNote));
        assertEquals(1, storedNotes());
        // The server deletion finishes after the list updates, so it is waited for separately.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverNotes(user).length() == 1;
            }
        });
        assertEquals("Two", serverNotes(user).getJSONObject(0).getString("Title"));
    }

    @Test
    public void failedFetchKeepsStoredNotes() throws Exception {
        ObjectUser user = loginUser("ana@example.com", "secret1", false);
        addServerNote(user, "One", "1", 0);
        MainActivity main = startFromSplash();
        waitForRows(main, 1);
        // With the server stopped, the next refetch fails. The test then waits for the refresh
        // indicator to stop.
        server.stop();
        pullToRefresh(main);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeContainer);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        // The failed fetch must leave the stored note in Realm.
        assertEquals(1, storedNotes());
    }

    @Test
    public void emptyAnswerShowsEmptyState() throws Exception {
        loginUser("ana@example.com", "secret1", false);
        final MainActivity main = startFromSplash();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.contentNoNotes).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(main.getString(R.string.no_notes), ((TextView) main.findViewById(R.id.textNoData)).getText().toString());
        // An empty answer shows the no-notes view and never sets an adapter.
        assertNull(recycler(main).getAdapter());
    }

    @Test
    public void drawerShowsItemsAndHeaderByLoginState() throws Exception {
        // With no stored user the drawer shows only the login item among the account items and
        // hides the header.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAccountItems(main, true, false, false);
        assertEquals(View.GONE, main.contentDataHeader.getVisibility());

        ObjectUser user = loginUser("ana@example.com", "secret1", false);
        // A new MainActivity is built after each change because the drawer's state is expected to
        // be set when the activity is set up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAccountItems(main, false, true, true);
        assertEquals(View.VISIBLE, main.contentDataHeader.getVisibility());
        assertEquals("Test User", main.textViewName.getText().toString());
        assertEquals("ana@example.com", main.textViewEmail.getText().toString());
        assertEquals(View.GONE, main.contentPremiumUser.getVisibility());
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_reminder));
        assertEquals(ReminderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After becoming premium, the upgrade item is hidden and the premium view is shown.
        user.setTypeUser(TypeUser.PREMIUM.value());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(user);
        realm.commitTransaction();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAccountItems(main, false, false, true);
        assertEquals(View.VISIBLE, main.contentPremiumUser.getVisibility());
    }

    // ---- helpers

    private void assertAccountItems(MainActivity main, boolean login, boolean upgrade, boolean close) {
        // The account submenu is the third top-level drawer item, so this depends on the menu's
        // order.
        Menu account = main.navigationView.getMenu().getItem(2).getSubMenu();
        assertEquals(login, account.findItem(R.id.nav_login).isVisible());
        assertTrue(account.findItem(R.id.nav_settings).isVisible());
        assertEquals(upgrade, account.findItem(R.id.nav_upgrade_premium).isVisible());
        assertEquals(close, account.findItem(R.id.nav_close_session).isVisible());
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_home).isVisible());
    }

    /**
     * A successful save finishes the note screen, so waiting for isFinishing waits for the server
     * request.
     */
    private void saveAndWait(final ShowNoteActivity note) throws Exception {
        tapMenu(note, R.id.action_save_note);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return note.isFinishing();
            }
        });
    }

    private void tapMenu(ShowNoteActivity activity, int id) {
        // Calls the handler directly with the toolbar's menu item, bypassing a real menu tap.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    private JSONArray serverNotes(ObjectUser user) throws Exception {
        // Reads the account's notes from the stub server's getnotes endpoint and returns
        // Result.Items.
        Request request = new Request.Builder().url(server.getApiRoot() + "user/getnotes/" + user.getIduser()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string())
                .getJSONObject("Result").getJSONArray("Items");
    }

    private int storedNotes() {
        return Realm.getDefaultInstance().where(ObjectNotes.class).findAll().size();
    }

    private RecyclerView recycler(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    private void waitForRows(final MainActivity main, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Clicks come back once the list is loaded
                RecyclerView.Adapter adapter = recycler(main).getAdapter();
                // A null adapter counts as zero rows. The fab check makes sure loading has ended,
                // not only that the count is right.
                return (adapter == null ? 0 : adapter.getItemCount()) == rows && main.findViewById(R.id.fab).isEnabled();
            }
        });
    }

    private View row(MainActivity main, int position) {
        RecyclerView recyclerView = recycler(main);
        // The RecyclerView has no size in the test, so measuring and laying it out at 480 by 1600
        // makes it create view holders.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 1600);
        // Only positions laid out inside that area have a holder, so the position must be one of
        // the visible rows.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(MainActivity main, int position, int id) {
        return ((TextView) row(main, position).findViewById(id)).getText().toString();
    }

    /** The pull gesture ends in the layout's refresh listener. */
    private void pullToRefresh(MainActivity main) throws Exception {
        // Reads the private listener field of the support SwipeRefreshLayout and calls onRefresh
        // directly. If that field name changes, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeContainer))).onRefresh();
    }
}
