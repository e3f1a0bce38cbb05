/*
 * Provides an applet that runs one SQL statement against a MySQL server over JDBC and writes the
 * results as tab-separated entries into the notebook page that hosts it. init builds the toolbar,
 * the query area and the status area. start then attaches to the host page once and restores the
 * saved field values. The Run button calls run, which reuses or reopens a read-only connection and
 * replaces the host entry's child entries with a header and one entry per row. Field edits mark
 * the host page edited, and notebook events call save and revert, which write and read a versioned
 * binary record under the stream key "query".
 */
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTNotebookEventAdapter;
import com.aquaminds.notetaker.NTPage;
import com.aquaminds.notetaker.NoteTakerException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DBQuery extends JApplet {
    // GUI components
    JTextField urlField;
    JTextField nameField;
    JPasswordField passwordField;
    JTextArea queryField;
    JTextArea statusField;
    JSplitPane splitPane;
    JButton executeButton;
    JToolBar toolbar;
    
    // NoteTaker connection
    NTEntry hostEntry;
    /**
     * Null when the applet is not hosted or attaching failed. Every host-page action below checks
     * it (or hostEntry), so queries still run standalone, with rows counted but not shown.
     */
    NTPage hostPage;
    /**
     * False until start has attached and restored once, and reset to false during each restore, so
     * setEdited ignores the document events fired while saved text is loaded into the fields.
     */
    boolean restored;
    
    // Appearance defaults
    private static Color toolbarBackground = new Color(224, 224, 224);
    /**
     * Shared by setSize, getPreferredSize and the divider calculation; its height of 120 is the
     * budget split among the toolbar, the query area and the status area.
     */
    private static Dimension preferredSize = new Dimension(600, 120);
    
    // Database connection
    Connection connection;
    /**
     * URL the open connection was made with; run compares it to the URL field to decide whether to
     * drop the connection and reconnect.
     */
    String dbURL;
    
    /**
     * Initialize GUI.
     */
    public void initGUI() {
        // Use native look and feel
        String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        // A look and feel that cannot be set only prints a warning; the GUI is still built with
        // the default look.
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (UnsupportedLookAndFeelException exc) {
            System.err.println("Warning: UnsupportedLookAndFeel: " + lookAndFeel);
        } catch (Exception exc) {
            System.err.println("Error loading " + lookAndFeel + ": " + exc);
        }
        
        // Set preferred sizes
        this.setSize(preferredSize);
        
        // Create content
        JComponent container = (JComponent)this.getContentPane();
        container.setLayout(new BorderLayout());
        container.setPreferredSize(new Dimension(1000, 1000));
        container.setSize(new Dimension(1000, 1000));
        
        Font toolbarFont = new Font("Lucida Grande", Font.PLAIN, 11);
        
        // Create tool bar
        toolbar = new JToolBar();
        
        toolbar.setFloatable(false);
        toolbar.setBackground(toolbarBackground);
        
        JLabel labelURL = new JLabel("MySQL URL: ");
        labelURL.setFont(toolbarFont);
        toolbar.add(labelURL);
        
        urlField = new JTextField();
        urlField.setFont(toolbarFont);
        urlField.setText("jdbc:mysql://203.0.113.10:33306/NoteTakerDemo");
        urlField.setToolTipText("MySQL server URL (demo server: \"jdbc:mysql://203.0.113.10:33306/NoteTakerDemo\")");
        toolbar.add(urlField);
        
        toolbar.addSeparator(new Dimension(4, 8));
        
        JLabel labelName = new JLabel("Name: ");
        labelName.setFont(toolbarFont);
        toolbar.add(labelName);
        
        nameField = new JTextField();
        nameField.setFont(toolbarFont);
        nameField.setText("demouser");
        nameField.setToolTipText("Database name (demo database name: \"demouser\")");
        toolbar.add(nameField);
        
        toolbar.addSeparator(new Dimension(4, 8));
        
        JLabel labelPassword = new JLabel("Password: ");
        labelPassword.setFont(toolbarFont);
        toolbar.add(labelPassword);
        
        passwordField = new JPasswordField();
        passwordField.setFont(toolbarFont);
        passwordField.setText("DB_PASSWORD");
        passwordField.setToolTipText("Database password (demo password: \"DB_PASSWORD\")");
        toolbar.add(passwordField);
        
        toolbar.addSeparator(new Dimension(4, 8));
        
        executeButton = new JButton("Run");
        executeButton.setFont(toolbarFont);
        executeButton.setToolTipText("Connect to database and run current query");
        executeButton.setBackground(null);
        
        toolbar.add(executeButton);
        
        container.add(toolbar, BorderLayout.NORTH);
        
        // Create text components
        queryField = new JTextArea();
        queryField.setText("select * from animals");
        queryField.setBorder(new BevelBorder(BevelBorder.LOWERED));
        queryField.setLineWrap(true);
        queryField.setWrapStyleWord(true);
        
        statusField = new JTextArea("not connected");
        statusField.setBorder(new BevelBorder(BevelBorder.LOWERED));
        statusField.setEditable(false);
        statusField.setFont(toolbarFont);
        statusField.setLineWrap(true);
        statusField.setWrapStyleWord(true);
        statusField.setMinimumSize(new Dimension(100, 20));
        // This 20-pixel preferred height is subtracted when the split divider is placed below.
        statusField.setPreferredSize(new Dimension(100, 20));
        
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, queryField, statusField);
        splitPane.setContinuousLayout(true);
        splitPane.setBackground(toolbarBackground);
        
        container.add(splitPane, BorderLayout.CENTER);
        // Gives the query area whatever is left of the 120-pixel height after the toolbar, the
        // status area and the divider; with a 25-pixel toolbar and a 5-pixel divider it lands at
        // 120 - 25 - 20 - 5 = 70.
        splitPane.setDividerLocation(preferredSize.height - toolbar.getPreferredSize().height
                - statusField.getPreferredSize().height - splitPane.getDividerSize());
        
        // Register listeners
        executeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Runs only when standalone or when the host notebook is editable, because run
                    // deletes and creates entries on the host page.
                    if (hostPage == null || hostPage.getNotebook().isEditable()) {
                        run();
                    }
                }
            });
        
        DocumentListener docListener = new DocumentListener() {
                public void insertUpdate(DocumentEvent event) {
                    setEdited();
                }
                public void removeUpdate(DocumentEvent event) {
                    setEdited();
                }
                public void changedUpdate(DocumentEvent event) {
                    setEdited();
                }
            };
        // All four inputs share one listener, so any edit to the URL, name, password or query
        // counts as a page change for the next save.
        urlField.getDocument().addDocumentListener(docListener);
        queryField.getDocument().addDocumentListener(docListener);
        nameField.getDocument().addDocumentListener(docListener);
        passwordField.getDocument().addDocumentListener(docListener);
    }
    
    /**
     * Connect to host NoteTaker page.
     */
    public void connectToNoteTaker() {
        // Connect to host NoteTaker page
        try {
            // Get host page
            hostEntry = NTEntry.getHostEntry(this);
            // If the lookup throws, the catch below leaves hostEntry and hostPage null and the
            // applet works standalone.
            hostPage = hostEntry.getPage();
            
            // Query text uses the notebook's entry font so it matches the surrounding page.
            queryField.setFont(hostPage.getNotebook().getEntryFont());
            
            // Listen for standard notebook events (save, revert, cut, copy, paste, select all)
            hostPage.getNotebook().addNotebookEventListener(new NTNotebookEventAdapter(this) {
                    public void notebookEvent(NTEvent event) {
                        // Two event types route to save and revert and four to the query area's
                        // clipboard and selection actions; any other type is ignored.
                        switch (event.getType()) {
                            case 1:
                                DBQuery.this.save();
                                break;
                            case 2:
                                DBQuery.this.revert();
                                break;
                            case 10:
                                queryField.cut();
                                break;
                            case 11:
                                queryField.copy();
                                break;
                            case 12:
                                queryField.paste();
                                break;
                            case 13:
                                queryField.selectAll();
                                break;
                        }
                    }
                });
            
            // Use host page background color
            Color color = hostPage.getBackground();
            // Sets the current page colour once; the listener below keeps the toolbar in step with
            // later changes.
            toolbar.setBackground(color);
            
            // Listen for changes to host page background color
            hostPage.addPropertyChangeListener("background", new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        Color color = hostPage.getBackground();
                        toolbar.setBackground(color);
                    }
                });
        } catch (NoteTakerException exc) {
            System.err.println(exc);
        }
    }
    
    /** Applet Initializer. */
    public void init() {
        initGUI();
    }
    
    /**
     * Preferred applet size.
     */
    public Dimension getPreferredSize() {
        return preferredSize;
    }
    
    /**
     * Start the applet.
     */
    public void start() {
        
        // start may be called many times; the flag makes attaching and restoring happen only on
        // the first call, after init has created the fields that restore fills.
        if (!restored) {
            connectToNoteTaker();
            restore();
            restored = true;
        }
    }

    
    /**
     * Set status bar text.
     */
    private void setStatus(String text) {
        statusField.setText(text);
        // run executes on the event thread from the button, so a normal repaint would not show
        // until it returns; painting immediately shows each step as it happens.
        statusField.paintImmediately(0, 0, statusField.getWidth(), statusField.getHeight());
    }
    
    /**
     * Connect to database and run query.
     */
    public void run() {
        
        // Clears the previous run's message before any step can fail.
        setStatus("");
        
        // Load MySQL JDBC driver
        try {
            // Loading the driver class by name registers it with DriverManager; if it is missing,
            // the run stops here with both a status message and an error dialog.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (Exception exc) {
            setStatus("Cannot load MySQL JDBC driver com.mysql.jdbc.Driver");
            JOptionPane.showMessageDialog(this,
                    "Cannot load MySQL JDBC driver:\n" + exc,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Connect to server URL
        try {
            // An open connection to a URL other than the one the field now shows is closed so the
            // next block reconnects; changing only the name or password keeps the old connection.
            if (connection != null && !connection.isClosed() &&
                    !dbURL.equals(urlField.getText())) {
                setStatus("Closing previous connection");
                connection.close();
            }
            
            // Opens a new connection when none exists, when the last one failed, or when it was
            // just closed above.
            if (connection == null || connection.isClosed()) {
                dbURL = urlField.getText();
                setStatus("Connecting to " + dbURL + "...");
                connection = DriverManager.getConnection(dbURL,
                        nameField.getText(), new String(passwordField.getPassword()));
                if (connection != null)
                  connection.setReadOnly(true);
                setStatus("Connected to " + dbURL);
            }
        } catch (Exception exc) {
            setStatus("Connection to " + dbURL + " failed");
            JOptionPane.showMessageDialog(this,
                    "Cannot connect to " + dbURL + "\n" + exc,
                    "Error", JOptionPane.ERROR_MESSAGE);
            // Clearing the connection skips the query block, so the status keeps the failure
            // message and the next run tries a fresh connection.
            connection = null;
        }
        
        // Run query
        Statement stmt = null;
        try {
            if (connection != null) {
                int rows = 0;
                // Previous results are removed before the statement runs, so a failing query
                // leaves the host entry with no result entries.
                if (hostPage != null) hostPage.deleteEntries(hostEntry.getChildEntries());
                stmt = connection.createStatement();
                // execute returns true only when the first result is a result set; for updates and
                // other statements nothing is listed and the status reads 0 rows found. Only the
                // first result is read.
                boolean moreResults = stmt.execute(queryField.getText().trim());
                
                if (moreResults) {
                    ResultSet results = stmt.getResultSet();
                    if (results != null) {
                        ResultSetMetaData meta = results.getMetaData();
                        int numCols = meta.getColumnCount();
                        String header = "";
                        
                        // The same tab intervals go to the header and to every row entry so their
                        // columns line up.
                        float[] tabStops = {72.0f, 54.0f};
                        
                        // JDBC columns are numbered from 1; for columns id, name and legs the
                        // header is id, tab, name, tab, legs.
                        for (int i = 1; i <= numCols; i++) {
                            if (i > 1) header += '\t';
                            header += meta.getColumnLabel(i);
                        }
                        if (hostPage != null) {
                            NTEntry headerEntry = hostPage.createEntry(hostEntry);
                            headerEntry.setTabIntervals(tabStops);
                            headerEntry.setBold(true);
                            headerEntry.setText(header);
                        }
                        
                        while (results.next()) {
                            rows++;
                            String row = "";
                            for (int i = 1; i <= numCols; i++) {
                                if (i > 1) row += '\t';
                                // For a SQL NULL, getString returns null, which string
                                // concatenation writes as the text null.
                                row += results.getString(i);
                            }
                            // Standalone, rows are still counted for the status but no entries are
                            // created.
                            if (hostPage == null) continue;
                            NTEntry entry = hostPage.createEntry(hostEntry);
                            entry.setTabIntervals(tabStops);
                            entry.setText(row);
                        }
                    }
                }
                setStatus(rows + " rows found");
            }
        } catch (Exception exc) {
            // Query and entry failures show only the exception message in the status area, with no
            // dialog.
            setStatus(exc.getMessage());
        } finally {
            try {
                // Closing the statement also closes its result set; doing it in finally covers
                // failed queries too.
                if (stmt != null) stmt.close();
            } catch (Exception exc) { System.err.println(exc); }
        }
    }
    
    /**
     * Close database connection.
     */
    public void destroy() {
        try {
            // Closes the connection kept open across runs when the applet is torn down.
            if (connection != null) connection.close();
        } catch (Exception exc) { System.err.println(exc); }
    }
    
    /**
     * Mark page as edited.
     */
    protected void setEdited() {
        // Ignores edits made before the first restore completes and while restore is filling the
        // fields, and does nothing when standalone.
        if (restored && hostPage != null) hostPage.setEdited();
    }
    
    /**
     * Save fields and preferences to notebook.
     */
    public void save() {
        try {
        // Save text areas to page file
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        
        // Write data to stream
            DataOutputStream out = new DataOutputStream(outputStream);
            // Record layout: a version int of 0, URL, name, password, query, then divider
            // position. restore reads the same order and discards the version.
            out.writeInt(0);    // Version
            // writeUTF throws when a string encodes to more than 65535 bytes, so an over-long
            // query makes the save fail with a printed stack trace and nothing stored.
            out.writeUTF(urlField.getText());
            out.writeUTF(nameField.getText());
            out.writeUTF(new String(passwordField.getPassword()));
            out.writeUTF(queryField.getText());
            out.writeInt(splitPane.getDividerLocation());
            
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        // Stores the bytes in the applet context under the key that getInputStream reads back.
        getAppletContext().setStream("query", inputStream);
        } catch (IOException ex) { ex.printStackTrace(); }
    }
    
    /**
     * Get applet save stream.
     */
    protected InputStream getInputStream(String streamKey) throws IOException {
        InputStream inputStream = null;
        // Standalone, saved data is first looked up beside the code base at the appletData
        // parameter followed by the key. A malformed URL only prints and falls back to the applet
        // context, but any other failure to open the stream propagates to the caller.
        if (hostEntry == null) try {
            inputStream = new URL(getCodeBase(), getParameter("appletData") + streamKey).openStream();
        } catch (MalformedURLException ex) { System.err.println(ex); }
        if (inputStream == null) inputStream = getAppletContext().getStream(streamKey);
        return inputStream;
    }
    
    /**
     * Restore applet from saved data.
     */
    public void restore() {
        // Suppresses setEdited while the fields are filled, so loading saved data does not mark
        // the page edited.
        restored = false;

        // A null stream means there is no saved data and the fields keep their current text.
        // try-with-resources closes a non-null stream on every path.
        try (InputStream inputStream = getInputStream("query")) {
            if (inputStream != null) {
                DataInputStream in = new DataInputStream(inputStream);
                // Discards the version and reads the fields in the order save wrote them.
                in.readInt();
                urlField.setText(in.readUTF());
                nameField.setText(in.readUTF());
                passwordField.setText(in.readUTF());
                queryField.setText(in.readUTF());
                splitPane.setDividerLocation(in.readInt());
            }
        } catch (IOException ex) { ex.printStackTrace(); }
        
        // Set even when reading failed, so later user edits still mark the page edited.
        restored = true;
    }
    
    /**
     * Revert applet to last saved data.
     */
    public void revert() {
        // Re-reads the last stored record, replacing unsaved edits in all four fields and the
        // divider position.
        restore();
    }
}
