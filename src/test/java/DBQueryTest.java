/*
 * Drives a DBQuery applet inside a Host built on the Swing event thread: it fills the applet's
 * fields, clicks its button or sends notebook events, then checks the status text, the child
 * entries left under the applet's host entry, and what a later Host restores. Every Swing call
 * goes through edt, which blocks until the event thread has run it. start records each Host so
 * that close disposes its window after the test; Host's window listener then stops and destroys
 * the applet.
 */
import static org.junit.Assert.*;

import com.aquaminds.notetaker.NTEntry;
import java.awt.Color;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** DBQuery on a page of the host stand-in; needs the MariaDB demo database (db/start.sh) and a display. */
public class DBQueryTest {
    /**
     * connectionIsKeptUntilTheUrlChanges appends a query parameter to this URL, which gives a
     * different string for the same database.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/NoteTakerDemo";

    /**
     * The folder is new for each test method, and every Host in that test uses it as its notebook
     * folder. So a Host started later in the same test reads the streams an earlier one saved, but
     * nothing carries over between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    @Rule public Timeout timeout = Timeout.seconds(60);  // a modal error dialog fails the test instead of hanging it
    private final List<Host> hosts = new ArrayList<>();

    /**
     * This is like Runnable, but it may throw checked exceptions, so test code can call throwing
     * methods inside edt.
     */
    interface Action { void run() throws Exception; }

    /**
     * A checked exception is wrapped in RuntimeException because Runnable cannot throw it.
     * invokeAndWait reports anything the action throws, including a failed assertion, as an
     * InvocationTargetException, so the test fails.
     */
    static void edt(Action action) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        });
    }

    Host start(boolean web) throws Exception {
        // The one-element array lets the lambda hand out the Host it builds on the event thread.
        // It is read only after invokeAndWait has returned.
        Host[] host = new Host[1];
        edt(() -> host[0] = new Host(folder.getRoot(), web));
        // Recording the Host here means close still disposes it if the test fails further on.
        hosts.add(host[0]);
        return host[0];
    }

    @After
    public void close() throws Exception {
        for (Host host : hosts) edt(host.frame::dispose);
    }

    /**
     * Both fields are set and the button is clicked in one event-thread task, so the click sees
     * both values. The tests read results as soon as run returns, so they rely on the query
     * finishing within the click.
     */
    static void run(DBQuery applet, String url, String query) throws Exception {
        edt(() -> {
            applet.urlField.setText(url);
            applet.queryField.setText(query);
            applet.executeButton.doClick();
        });
    }

    static List<String> rows(DBQuery applet) {
        List<String> rows = new ArrayList<>();
        for (NTEntry entry : applet.hostEntry.getChildEntries()) rows.add(entry.getText());
        return rows;
    }

    @Test
    public void startsOnPageWithEntryFontAndPageColour() throws Exception {
        Host host = start(false);
        DBQuery applet = host.applet;
        assertSame(host.page, applet.hostEntry.getPage());
        assertEquals(host.notebook.getEntryFont(), applet.queryField.getFont());
        assertEquals(host.page.getBackground(), applet.toolbar.getBackground());
        // The toolbar must follow a later change of page colour, not only the colour at start.
        edt(() -> host.page.setBackground(Color.ORANGE));
        assertEquals(Color.ORANGE, applet.toolbar.getBackground());
    }

    @Test
    public void runListsRowsUnderTheApplet() throws Exception {
        DBQuery applet = start(false).applet;
        run(applet, URL, "select * from animals");
        List<String> rows = rows(applet);
        // The six rows are one bold header row plus five data rows, and the status counts only the
        // five.
        assertEquals(6, rows.size());
        assertEquals("name\tlegs\tsound", rows.get(0));
        assertTrue(applet.hostEntry.getChildEntries()[0].isBold());
        assertFalse(applet.hostEntry.getChildEntries()[1].isBold());
        assertEquals("cat\t4\tmeow", rows.get(1));
        assertEquals("5 rows found", applet.statusField.getText());
    }

    @Test
    public void failingStatementReplacesRowsWithItsMessage() throws Exception {
        DBQuery applet = start(false).applet;
        run(applet, URL, "select name from animals where legs = 4");
        // Rows are present first, so the empty list below shows that the failing statement removed
        // them.
        assertEquals(4, rows(applet).size());
        run(applet, URL, "select nmae from animals");
        assertTrue(rows(applet).isEmpty());
        // The status text is passed as the message so that a failure shows it.
        assertTrue(applet.statusField.getText(), applet.statusField.getText().contains("Unknown column 'nmae'"));
    }

    @Test
    public void connectionIsKeptUntilTheUrlChanges() throws Exception {
        DBQuery applet = start(false).applet;
        run(applet, URL, "select 1");
        Connection first = applet.connection;
        run(applet, URL, "select 1");
        assertSame(first, applet.connection);
        // The connection is expected to be closed and replaced only when the URL string differs.
        run(applet, URL + "?useSSL=false", "select 1");
        assertNotSame(first, applet.connection);
        assertTrue(first.isClosed());
        assertFalse(applet.connection.isClosed());
    }

    @Test
    public void lockedNotebookIgnoresRun() throws Exception {
        Host host = start(false);
        host.notebook.setEditable(false);
        run(host.applet, URL, "select * from animals");
        // The status still reads its initial text, so the locked notebook stopped the query before
        // any connection.
        assertEquals("not connected", host.applet.statusField.getText());
        assertTrue(rows(host.applet).isEmpty());
    }

    @Test
    public void saveRevertAndRestoreAtNextStart() throws Exception {
        Host host = start(false);
        DBQuery applet = host.applet;
        edt(() -> {
            applet.queryField.setText("select name from animals");
            applet.nameField.setText("saved");
            // Event 1 is save.
            host.notebook.sendEvent(1);
            // Reverting (event 2) twice checks that the second revert again restores the saved
            // values.
            for (int i = 0; i < 2; i++) {
                applet.queryField.setText("changed");
                applet.nameField.setText("changed");
                host.notebook.sendEvent(2);
                assertEquals("select name from animals", applet.queryField.getText());
                assertEquals("saved", applet.nameField.getText());
            }
            // The frame is disposed inside the same task, so the next Host starts in the same
            // folder and restores from the saved streams.
            host.frame.dispose();
        });
        DBQuery next = start(false).applet;
        assertEquals("select name from animals", next.queryField.getText());
        assertEquals("saved", next.nameField.getText());
        assertEquals("DB_PASSWORD", new String(next.passwordField.getPassword()));
    }

    @Test
    public void editCommandsActOnTheQuery() throws Exception {
        Host host = start(false);
        DBQuery applet = host.applet;
        edt(() -> {
            applet.queryField.setText("abc");
            // Select all (13) and copy (11), then put the caret at the end and paste (12): the
            // field becomes "abcabc". Select all and cut (10) empties it, and paste puts "abcabc"
            // back.
            host.notebook.sendEvent(13);
            host.notebook.sendEvent(11);
            applet.queryField.setCaretPosition(3);
            host.notebook.sendEvent(12);
            assertEquals("abcabc", applet.queryField.getText());
            host.notebook.sendEvent(13);
            host.notebook.sendEvent(10);
            assertEquals("", applet.queryField.getText());
            host.notebook.sendEvent(12);
            assertEquals("abcabc", applet.queryField.getText());
        });
    }

    @Test
    public void restoresSavedQueryOnNoPage() throws Exception {
        Host host = start(false);
        edt(() -> {
            host.applet.queryField.setText("select legs from animals");
            host.notebook.sendEvent(1);
        });
        // With web set, the applet has no page and so no host entry. It still reads the query
        // saved in the same folder.
        DBQuery web = start(true).applet;
        assertNull(web.hostEntry);
        assertEquals("select legs from animals", web.queryField.getText());
    }

    @Test
    public void typingMarksThePageButRestoringDoesNot() throws Exception {
        Host host = start(false);
        edt(() -> {
            // Save then revert loads the saved state into the fields, and that load must not mark
            // the page edited. Setting the password text must mark it.
            host.notebook.sendEvent(1);
            host.notebook.sendEvent(2);
            assertFalse(host.page.isEdited());
            host.applet.passwordField.setText("typed");
            assertTrue(host.page.isEdited());
        });
        Host next = start(false);
        // Restoring at the start of a new Host must not mark its page edited either.
        assertFalse(next.page.isEdited());
    }
}
