/*
 * Builds the Swing window for editing a driver's connection properties, loaded from a JSON
 * resource, then showing the resulting JDBC URL, testing it on a background thread, browsing the
 * data model and managing the license. Settings are read by parseSettings and readSetting into
 * hierarchyDefs, a tree of basic settings linked by parent id and value, and advancedSettings, a
 * flat list. initUi turns both lists into property tables. Edits come back through onValueChanged,
 * which keeps both tables, the setting objects and the connection string area in step and resets
 * the data model. A single lazily created connectionHolder serves the data model requests and the
 * license actions, and it is closed after every value change.
 */
package ZenriRel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as edit listener and change source for both property tables, as change listener for the
 * inner Basic/Advanced pane and the outer main pane, and as the provider that DataModelPanel calls
 * for tables, schemas, columns, queries and procedures.
 */
@SuppressWarnings({ "serial" })
public class ConnectionDialog implements PropertyChangeSource, PropertyEditListener, 
	ConnectionStringProvider, ActionListener, ChangeListener  {
	
	// When true, the hierarchy JSON and the window icon are read from the folder computed by
	// getWorkingDir instead of from the class path.
	public static boolean useLocalResources = false;
	// Set only when the constructor passes the headless check, and set even if UI setup threw, so
	// it records that construction ran rather than that it succeeded.
	public static boolean initialized = false;
	
	private JFrame frame;
	
	// Replaced by setupBasicTable every time the basic rows are rebuilt, so code must read the
	// field again rather than keep an old reference.
	protected PropertyTable basicTable;
	protected PropertyTable advancedTable;
	// Every setting from the JSON "basic" section at every level, including children that are
	// hidden for the current parent values.
	private final List<ConnectionSetting> hierarchyDefs = new ArrayList<ConnectionSetting>();
	// Flat list of settings from the "advanced" section; these objects hold the values that
	// buildDriverConfig and collectProperties read.
	protected final List<ConnectionSetting> advancedSettings = new ArrayList<ConnectionSetting>();
	// Settings currently shown as basic rows, in row order; buildBasicModel replaces the list each
	// time it runs, and findBasicSetting searches only this list.
	protected List<ConnectionSetting> visibleBasicSettings = new ArrayList<ConnectionSetting>();
	
	protected JTabbedPane tabbedPane;
	
	protected PropertyTableModel basicModel;
	protected PropertyTableModel advancedModel;
	
	protected JPanel basicPanel;
	protected JPanel headerPanel;
	protected JPanel connectionPanel;
	
	private JScrollPane basicScroll;
	
	protected JButton testButton;
	private JButton copyButton;
	protected JButton closeButton;
	protected JButton helpButton;
	
	private JLabel titleLabel;
	private ReadOnlyTextArea descriptionArea;
	private JTextArea connectionStringArea;
	
	private ReadOnlyTextField licenseStatusField;
	private JButton buyButton;
	private JButton activateButton;
	private JButton activateTrialButton;
	private JLabel licenseLabel;
	private JTextField productKeyField;
	
	private JPanel connectionStringPanel;
	
	private DataModelPanel dataModelPanel;
	
	protected Color background = new Color(240,240,240);
	
	// URL passed to the constructor; applyInitialUrl applies it once after the UI exists.
	private String initialUrl;
	// Written by the test thread after a successful connect and read by onTestSucceeded to fill
	// the clipboard.
	private String connectionString;
	
	// Filled once by initUrlPattern; both this and urlParamNames stay null when URL pattern
	// display is off in the configuration.
	private String urlPattern = null;
	private String[] urlParamNames = null;
	
	// Holder opened with the driver configuration only, cached by getDriverConfigConnection and
	// reused while the configuration string is unchanged.
	private ConnectionHolder2 driverConfigHolder;
	private ConnectionHolder2 connectionHolder;
	// testThread, cancelled and testException are shared between the event thread and the
	// connection test thread started by runTest.
	private Thread testThread;
	private boolean cancelled = false;
	
	private Exception testException;
	
	public ConnectionDialog(String language) {
		this(language, null);
	}
	
	// In a headless environment it prints a notice and returns before any UI exists, leaving frame
	// null and initialized false.
	public ConnectionDialog(String language, String url) {
		if(GraphicsEnvironment.isHeadless()){
			System.out.println(ConnectionMessages.translate("Unable to display the UI in a headless machine."));
			return;
		}
		
		initialUrl = url;
    
    	try{
    		if (!Strings.areEqual("", language)) {
    			if (Strings.areEqual("", language)) {
    				language = "";
    			} else {
    				language = "";
    			}
    		}
    		LocalizationRegistry.setLanguage(language);
    		// initUi must run first, because it loads the settings and creates the tables and
    		// license widgets. initUrlPattern must precede applyInitialUrl, because onValueChanged
    		// there calls buildConnectionString, which reads urlPattern.
    		initUi();
    		initUrlPattern();
    		applyInitialUrl();
    		updateLicenseStatus();
    		addFocusListener();
        }catch(Exception e){
        	JOptionPane.showMessageDialog(
                	(frame != null) ? frame : null,
                    toHtml(ConnectionMessages.translate("Failed to open connection dialog.\r\nError: {0}", new Object[]{Strings.getErrorMessage(e)}))
            );
        }
        initialized = true;
	}

	// Switches to the system look and feel, then calls updateComponentTreeUI so the already built
	// components repaint in it.
	public void show(){
		try {
	      UIManager.setLookAndFeel(
	        UIManager.getSystemLookAndFeelClassName());
	    } catch (Exception e) {
	        System.out.println(Strings.getErrorMessage(e));
	    }  
		try{   
	        SwingUtilities.updateComponentTreeUI(frame);
	        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	        Dimension s = frame.getPreferredSize();
	        // Centers the window using the preferred size before pack; for example, a 1920x1080
	        // screen and a 720x600 frame give the location (600, 240).
	        frame.setLocation((d.width - s.width) / 2, (d.height - s.height) / 2);
			frame.pack();
			frame.setVisible(true);
		}catch(Exception e){
			JOptionPane.showMessageDialog(frame,
                    toHtml(ConnectionMessages.translate("Failed to open connection dialog.\r\nError: {0}", new Object[]{Strings.getErrorMessage(e)}))
            );
	    }
	}
	
	// Only the test, copy, help and close buttons register this listener, so other sources are
	// ignored.
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == testButton) {
			testConnection();
		} else if(e.getSource() == copyButton) {
			copyConnectionString();
		} else if(e.getSource() == helpButton) {
			openHelp();
		} else if(e.getSource() == closeButton) {
			closeDialog();
		}
	}
	
	// Called by the tables for user edits and by applyInitialUrl for values parsed from the
	// initial URL. The value is stored in the advanced setting first, then mirrored into the basic
	// rows.
	@Override
	public void onValueChanged(String name, String value) {
		updateSettingValue(name, value);
		if(!ProductInfo.advancedOnly) {
			ConnectionSetting basicSetting = findBasicSetting(name);
			if(basicSetting != null) {
				// When the basic setting already holds the value, the method returns here,
				// skipping the table mirroring, the connection string refresh and the data model
				// reset.
				if(Strings.areEqual(basicSetting.getValue(), value)) {
					return;
				}
				basicSetting.setValue(value);
				int row = basicModel.findRow(name);
				if(row > -1) {
					basicTable.setValue(row, value);
				}
			}
			// Mirrors the value into the table on the tab that is not selected: index 0 is Basic,
			// so an edit there is pushed to the advanced model, and an edit on Advanced goes to
			// the basic model.
			if(tabbedPane.getSelectedIndex() == 0) {
				int row = advancedModel.findRow(name);
				if(row > -1) {
					advancedModel.setValue(row, value);
				}
			} else {
				int row = basicModel.findRow(name);
				if(row > -1) {
					basicModel.setValue(row, value);
				}
			}
			
			// a changed parent value rebuilds the basic rows of its children
			if(basicSetting != null && basicSetting.hasChildren) {
				buildBasicModel(basicSetting.name, value);
				setupBasicTable(basicModel);
				// After a rebuild, child rows may carry inherited or preset values, so each
				// visible setting's value is copied back into the advanced settings and thus into
				// the driver configuration.
				for(ConnectionSetting s : visibleBasicSettings) {
					updateSettingValue(s.propertyName, s.getValue());
				}
			}
		}
		if(connectionStringArea != null) {
			// Built with persist set to true, so sensitive values appear masked with asterisks in
			// the displayed string.
			connectionStringArea.setText(buildConnectionString(true));
		}
		// Any change drops the loaded data model and closes the shared connection, so the next
		// metadata request reconnects with the new values.
		resetDataModel();
	}
	
	// With isName true the text becomes the title and the description is cleared. Otherwise the
	// text is looked up as an advanced property name, and the raw text is shown when no setting
	// matches.
	@Override
	public void showDescription(boolean isName, String text) {
		String name;
		String description;
		if(isName) {
			name = text;
			description = "";
		} else {
			ConnectionSetting r = findAdvancedSetting(text);
			name = (r != null) ? r.propertyName : text;
			description = (r != null) ? r.description : "";
		}
		titleLabel.setText(name);
		descriptionArea.setText(description);
	}
	
	// Handles both tab panes and tells them apart only by the title of the selected tab, so the
	// titles passed to translate here must match those used when the tabs were added.
	public void stateChanged ( ChangeEvent e) {
		JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
		String title = sourceTabbedPane.getTitleAt(sourceTabbedPane.getSelectedIndex());
		if(Strings.areEqual(title, ConnectionMessages.translate("Basic")) || Strings.areEqual(title, ConnectionMessages.translate("Advanced"))) {
			if(tabbedPane.getSelectedIndex() == 1) {
				// Keeps the selection in step across tabs by selecting the row whose property name
				// is the current description title.
				String name = titleLabel.getText();
				int row = advancedModel.findRow(name);
				if(row > -1) {
					advancedTable.selectRow(row);
				}
			} else {
				if(visibleBasicSettings.size() > 0) {
					String name = titleLabel.getText();
					ConnectionSetting setting = findBasicSetting(name);
					// When the titled property is not a visible basic setting, the description
					// switches to the first visible basic setting.
					if(setting == null) {
						basicTable.selectRow(1);
						titleLabel.setText(visibleBasicSettings.get(0).propertyName);
						descriptionArea.setText(visibleBasicSettings.get(0).description);
					} else {
						int row = basicModel.findRow(name);
						if(row > -1) {
							basicTable.selectRow(row);
						}
					}
				}
			}
		} else if(Strings.areEqual(title, ConnectionMessages.translate("Data Model"))) {
			// Flags are refreshed before the panel refresh because updateDataModelFlags opens the
			// connection through getConnection.
			updateDataModelFlags();
			dataModelPanel.refresh();
		} else if(Strings.areEqual(title, ConnectionMessages.translate("About"))) {
			// License status is read again each time the About tab is opened, so an activation
			// elsewhere shows up.
			updateLicenseStatus();
		}
	}
	
	// Opens the connection if needed and rethrows a stored holder error, so the callback receives
	// its message instead of an empty list.
	@Override
	public void requestTables(CatalogCallback callback) {
		List catalogs = new ArrayList();
		try{
			ConnectionHolder2 holder = getConnection();
			if(holder.getError() != null) {
				throw holder.getError();
			}
			for(String[] c : holder.getTables()) {
				// Rows with fewer than five entries are skipped; the first five entries map in
				// order onto the TableRequest constructor.
				if(c.length >= 5) {
					catalogs.add( new TableRequest(c[0], c[1], c[2], c[3], c[4]) );
				}
			}
			callback.setResult(catalogs);
		} catch (Exception e){
			callback.setError(e.getMessage());
		}
	}
	
	// Each column row is read as six entries mapped onto ColumnInfo; a row with fewer entries
	// raises an index exception, which is reported through setError.
	@Override
	public void requestColumns(TableRequest tableRequest) {
		String catalog = tableRequest.getCatalog();
		String schema = tableRequest.getSchema();
		String table = tableRequest.getTable();
		
		List columns = new ArrayList();
		try{
			for(String[] c : getConnection().getColumns(catalog, schema, table)) {
				columns.add( new ColumnInfo(c[0], c[1], c[2], c[3], c[4], c[5]) );
			}
			tableRequest.setResult(columns);
		} catch (Exception e){
			tableRequest.setError(e.getMessage());
		}
	}
	
	// Schema rows need at least three entries, which map onto catalog, schema and table of
	// SchemaRequest; shorter rows are skipped.
	@Override
	public void requestSchemas(CatalogCallback callback) {
		List catalogs = new ArrayList();
		try{
			ConnectionHolder2 holder = getConnection();
			if(holder.getError() != null) {
				throw holder.getError();
			}
			for(String[] c : holder.getSchemas()) {
				if(c.length >= 3) {
					catalogs.add( new SchemaRequest(c[0], c[1], c[2]) );
				}
			}
			callback.setResult(catalogs);
		} catch (Exception e){
			callback.setError(e.getMessage());
		}
	}
	
	// Same column loading as the TableRequest overload, with the result and errors sent to the
	// SchemaRequest.
	@Override
	public void requestColumns(SchemaRequest schemaRequest) {
		String catalog = schemaRequest.getCatalog();
		String schema = schemaRequest.getSchema();
		String table = schemaRequest.getTable();
		List columns = new ArrayList();
		try{
			for(String[] c : getConnection().getColumns(catalog, schema, table)) {
				columns.add( new ColumnInfo(c[0], c[1], c[2], c[3], c[4], c[5]) );
			}
			schemaRequest.setResult(columns);
		} catch (Exception e){
			schemaRequest.setError(e.getMessage());
		}
	}

	// Lists the stored procedures from the connection metadata in a picker. The picker's listener
	// runs the chosen procedure with the entered parameters and reports the outcome to both the
	// event and the callback.
	@Override
	public void showProcedureDialog(final ProfileCallback callback) {
		ProfilePickerDialog pd = new ProfilePickerDialog(frame);
		pd.setListener(new ProfileSelectionListener() {
			@Override
			public void onExecute(SelectionEvent e) {
				ElementList parameters = new ElementList();
				String name;
				// The add runs in the update clause, so on each pass the name is read first and
				// then paired with its value from the same map.
				for (Iterator iterator = e.getParameters().keySet().iterator(); iterator.hasNext(); parameters.add(new Parameter(name, e.getParameters().get(name)))) {
					name = (String)iterator.next();
				}
				
				ConnectionHolder2 holder = getConnection();
				try {
					holder.executeProcedure(e.getName(), parameters);
					// The holder is refreshed after a successful run so later metadata requests
					// see changes the procedure made.
					holder.refresh();
					e.setSuccess(true);
					callback.setSuccess(true);
				} catch (Exception ex) {
					e.setSuccess(false);
					e.setError(ex.getMessage());
					callback.setSuccess(false);
					callback.setError(ex.getMessage());
				}
			}
		});
		try {
			boolean supported = false;
			// The dialog is shown only if at least one metadata entry parses into a ProcedureInfo.
			// An exception while listing ends the method without showing the dialog or calling the
			// callback.
			for (HashMap[] maps : getConnection().getProcedures()) {
				if (maps != null) {
					ProcedureInfo info = ProcedureInfo.fromMetadata(maps);
					if (info != null) {
						supported = true;
						pd.addProcedure(info);
					}
				}
			}
			if (supported) {
				pd.showDialog();
			}
		} catch (Exception e) {}
	}

	// On submit, runs the given catalog and name through the connection; on success the callback
	// receives the catalog as its result.
	@Override
	public void showPromptDialog(final ProfileCallback callback) {
		PromptDialog pd = new PromptDialog(frame);
		pd.setListener(new PromptListener() {
			@Override
			public void onSubmit(PromptEvent e) {
				String catalog = e.getCatalog();
				String name = e.getName();
				ConnectionHolder2 holder = getConnection();
				try {
					holder.execute(catalog, name);
					e.setSuccess(true);
					callback.setSuccess(true);
					callback.setResult(catalog);
				} catch (Exception e2) {
					e.setError(e2.getMessage());
					e.setSuccess(false);
					callback.setError(e2.getMessage());
					callback.setSuccess(false);
				}
			}
		});
		pd.showDialog();
	}

	// Quote characters come from the configuration, defaulting to a double quote. For example, an
	// empty catalog, schema dbo and table Account give SELECT * FROM "dbo"."Account"; a null or
	// empty catalog or schema is left out with its dot.
	@Override
	public String buildSelectQuery(TableRequest table) {
		String openQuote = SalesforceConfigRegistry.settings.getString(ConnectionProperty.IdentifierOpenQuote, "\"");
		String closeQuote = SalesforceConfigRegistry.settings.getString(ConnectionProperty.IdentifierCloseQuote, "\"");

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM ");

		if (!Strings.isNullOrEmpty(table.getCatalog())) {
			sb.append(openQuote).append(table.getCatalog()).append(closeQuote).append(".");
		}

		if (!Strings.isNullOrEmpty(table.getSchema())) {
			sb.append(openQuote).append(table.getSchema()).append(closeQuote).append(".");
		}

		sb.append(openQuote).append(table.getTable()).append(closeQuote);

		return sb.toString();
	}

	// Runs a user query for the data model preview. Column metadata becomes ColumnInfo rows, and
	// every cell is read as VARCHAR.
	@Override
	public void executeQuery(QueryRequest queryRequest) {
		String query = queryRequest.getQuery();
		int topN = queryRequest.getMaxRows();
		List columns = new ArrayList();
		List rows = new ArrayList();
		Result rs = null;
		try {
			// Passes false so an existing connection is used as is, without reopening it.
			ConnectionHolder2 holder = getConnection(false);
			ConnectionHolder2 optionsHolder = holder;
			// When the holder was never initialised it has no options, so the cached driver-config
			// holder supplies the options that limitQuery needs to parse and rewrite the query.
			if (holder.getOptions() == null) {
				optionsHolder = getDriverConfigConnection();
			}
			query = limitQuery(optionsHolder.getOptions(), query, topN);
			rs = holder.executeQuery(optionsHolder.getOptions(), query);
			FieldMetadata[] fields = rs.getColumns();
			for (int i = 0; i < fields.length; i++) {
				columns.add(new ColumnInfo(fields[i].getName(), fields[i].getTypeName(),
						fields[i].getLength() + "", fields[i].getPrecision() + "",
						fields[i].getScale() + "", fields[i].getDescription()));
			}
			// Rows are capped at topN both by the limit in the rewritten query and by this loop
			// counter, which also covers passthrough queries that were not rewritten.
			for (int i = 0; (rs.next()) && (i < topN); i++) {
				Object[] values = new Object[fields.length];
				for (int c = 0; c < fields.length; c++) {
					values[c] = rs.getValue(c, java.sql.Types.VARCHAR);
				}
				rows.add(new DataRow(values));
			}
		} catch (Exception e) {
			queryRequest.setError(e.getMessage());
		} finally {
			// Rows and columns are set even after an error, so the request may receive partial
			// results together with its error message.
			queryRequest.setRows(rows);
			queryRequest.setColumns(columns);
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {}
			}
		}
	}
	
	// Clears the data model view and closes the shared connection; onValueChanged calls it after
	// every edit.
	protected void resetDataModel() {
		dataModelPanel.reset();
		closeConnection();
	}
	
	// Turns a simple SELECT into a SELECT * with a row limit of topN, with the table schema
	// cleared, written in the configured dialect or the connection's own. Other statements are
	// rejected, or passed through unchanged when a parse error exists and passthrough is allowed.
	private String limitQuery(BindOptions bindConnection, String query, int topN) throws Exception {
		Connection2 connection = bindConnection.getConnection();
		
		// When EscapedSQL is off, the query goes through Strings.escape before parsing and
		// Strings.unescape after writing, both with backslash as the escape character, so the
		// parser and writer work on the escaped form.
		boolean escapedSQL = bindConnection.getBoolean("EscapedSQL", true);
		if(!escapedSQL && query != null) {
			query = Strings.escape(query, new char[] {}, '\\');
		}
		
		SelectQuery select = SelectQuery.parse(query, connection);
		if (select.getType() == StatementType.SELECT && select.getTable() != null) {
			// rewrite the query as SELECT * FROM <table> with a row limit
			SelectStatement statement = new SelectStatement(connection);
			statement.setTable(SqlIdentifier.copyBuilder(select.getTable()).setSchema("").build());
			CloneableList whereExpressions = new CloneableList<>();
			whereExpressions.add(new WhereExpression());
			statement.setColumns(whereExpressions);
			statement.setLimit(new LiteralExpression(FieldRef.NUMBER, topN + ""));
			SqlWriter writer;
			Object dialect = bindConnection.getProperty(ConnectionProperty.Dialect);
			// A Dialect property given as a string selects the SQL writer; otherwise the writer is
			// chosen from the connection.
			if (dialect instanceof String) {
				writer = SqlWriter.forDialect((String)dialect);
			} else {
				writer = SqlWriter.forConnection(connection);
			}
			writer.write((SqlStatement) statement);
			query = writer.getSql();
		} else {
			// No parse error means the statement parsed as some type other than a table SELECT,
			// which this UI refuses outright.
			if (select.getError() == null) {
				throw new Exception(ConnectionMessages.translate("This UI only supports SELECT statements. For other SQL operations, please use a different tool. Refer to the documentation for more information about the statements the driver supports."));
			}
			// A query the parser could not read is sent as written only when passthrough is
			// allowed; otherwise the parse error itself is thrown to the caller.
			if (!bindConnection.allowsPassthrough()) {
				throw select.getError();
			}
		}
		if(!escapedSQL && query != null) {
			query = Strings.unescape(query, new char[] {}, '\\');
		}
		return query;
	}
	
	private ConnectionHolder2 getConnection() {
		return getConnection(true);
	}
	
	// Creates the shared holder on first use. With checkStatus true, it reinitialises with the
	// current driver configuration whenever the holder has no options or they are no longer open.
	private ConnectionHolder2 getConnection(boolean checkStatus) {
		if(connectionHolder == null) {
			connectionHolder = new ConnectionHolder2();
		}
		if(checkStatus && (connectionHolder.getOptions() == null || !connectionHolder.getOptions().isOpen()) ){
			String driverConfig = buildDriverConfig();
			connectionHolder.initialize(driverConfig);
		}
		return connectionHolder;
	}
	
	// Rebuilt only when the driver configuration string changes. The plain configuration is stored
	// as the holder's connection string, without the DriverConfigOnly prefix used to open it, so
	// the comparison on the next call matches.
	private ConnectionHolder2 getDriverConfigConnection() {
		String driverConfig = buildDriverConfig();
		if(driverConfigHolder == null ||!Strings.areEqual(driverConfigHolder.getOptions().getConnectionString(), driverConfig)) {
			ConnectionHolder2 holder = new ConnectionHolder2();
			holder.initialize("DriverConfigOnly=true;" + driverConfig);
			holder.getOptions().setConnectionString(driverConfig);
			driverConfigHolder = holder;
		}
		return driverConfigHolder;
	}
	
	// Closes but keeps the holder object, so getConnection can reinitialise the same instance
	// later.
	private void closeConnection() {
		if(connectionHolder != null) {
			connectionHolder.close();
		}
	}
	
	// Procedure and prompt support are both enabled or disabled together, following
	// supportsProcedures; feature flags are copied from the holder.
	private void updateDataModelFlags() {
		ConnectionHolder2 holder = getConnection();
		dataModelPanel.capabilities.features = holder.getFeatures();
		if(holder.supportsProcedures()) {
			dataModelPanel.capabilities.procedureEnabled = true;
			dataModelPanel.capabilities.promptEnabled = true;
		} else {
			dataModelPanel.capabilities.procedureEnabled = false;
			dataModelPanel.capabilities.promptEnabled = false;
		}
	}
	
	private void applyInitialUrl() throws Exception {
		if (Strings.isNullOrEmpty(initialUrl)) {
			return;
		}
		// The product URL prefix is stripped case-insensitively before parsing, so both prefixed
		// and bare property lists are accepted.
		String text = initialUrl.regionMatches(true, 0, ProductInfo.urlPrefix, 0, ProductInfo.urlPrefix.length()) ? initialUrl.substring(ProductInfo.urlPrefix.length()) : initialUrl;
		Hashtable values = ConnectionStringParser.parse(text);
		List<ConnectionSetting> ordered = new ArrayList<ConnectionSetting>(advancedSettings);
		// Settings with children sort first, since false sorts before true on the negated flag,
		// and the sort is stable. Parents are applied before children, so each parent's rebuild
		// makes its children visible before their values arrive.
		ordered.sort((a, b) -> Boolean.compare(!a.hasChildren, !b.hasChildren));
		for (ConnectionSetting setting : ordered) {
			// Parsed keys are matched by the lower-cased property name.
			Object value = values.get(setting.propertyName.toLowerCase());
			if (value != null) {
				onValueChanged(setting.propertyName, value.toString());
			}
		}
	}

	// Only names found in advancedSettings are stored; a name that exists only in the basic tree
	// is ignored here.
	private void updateSettingValue(String name, String value) {
		ConnectionSetting setting = findAdvancedSetting(name);
		if(setting != null) {
			setting.setValue(value);
			syncAdvancedValue(name, value);
		}
	}
	
	protected void syncAdvancedValue(String name, Object value) {
		int row = advancedModel.findRow(name);
		if(row > -1) {
			advancedTable.setValue(row, value);
		}
	}
	
	// Matches children by level and by the parent's id and value. readSetting stores the parent's
	// id in parentName, so callers must pass an id, not a display name.
	private List<ConnectionSetting> findChildSettings(String parentName, String parentValue, int level) {
		List<ConnectionSetting> list = new ArrayList<ConnectionSetting>();
		for(ConnectionSetting setting : hierarchyDefs) {
			if(setting.level == level) {
				if(Strings.areEqual(setting.parentName, parentName)
						&& Strings.areEqual(setting.parentValue, parentValue)) {
					list.add(setting);
				}
			}
		}
		return list;
	}
	
	// Builds the whole window. Settings must be loaded before the tabs are added, and the buttons,
	// header panel and connection panel must exist before createConnectionStringPanel, which
	// assembles basicPanel from them for the first main tab.
	private void initUi() {
		headerPanel = createHeaderPanel();
		connectionPanel = new JPanel(new BorderLayout());
		connectionPanel.setBorder(BorderFactory.createTitledBorder(
				ConnectionMessages.translate("Connection Properties")
				));
		connectionPanel.setBackground(background);
		tabbedPane = new JTabbedPane();
		loadSettings();
		
		// In advanced-only mode just the Advanced tab is added, and no change listener is attached
		// to the inner pane.
		if(!ProductInfo.advancedOnly) {
			addBasicTab();
			addAdvancedTab();
			tabbedPane.addChangeListener(this);
		} else {
			addAdvancedTab();
		}
		connectionPanel.add(tabbedPane);
		
		JPanel panel = new JPanel(new BorderLayout());
		
		String title = "";
		String description = "";
		// The initial title and description come from the first advanced setting, or stay empty
		// when there is none.
		if(advancedSettings.size() > 0) {
			ConnectionSetting setting = advancedSettings.get(0);
			title = setting.name;
			description = setting.description;
		}
		
		titleLabel = new JLabel();
		Font font = new JLabel().getFont();
		titleLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
		titleLabel.setText(title);
		panel.setBorder(new EmptyBorder(4, 2, 4, 2));
		panel.add(titleLabel, BorderLayout.NORTH);
		
		descriptionArea = new ReadOnlyTextArea("");
		descriptionArea.setText(description);
		panel.add(descriptionArea);
		
		connectionPanel.add(panel, BorderLayout.SOUTH);
		closeButton = new JButton(ConnectionMessages.translate("Close"));
		closeButton.addActionListener(this);
		closeButton.setPreferredSize(new Dimension(75,25));
		closeButton.setMnemonic(KeyEvent.VK_C);
		
		helpButton = new JButton(ConnectionMessages.translate("Help"));
		helpButton.addActionListener(this);
		helpButton.setPreferredSize(new Dimension(75,25));
		helpButton.setMnemonic(KeyEvent.VK_H);
		
		testButton = new JButton(ConnectionMessages.translate("Test Connection"));
		testButton.addActionListener(this);
		testButton.setPreferredSize(new Dimension(120,25));
		testButton.setMnemonic(KeyEvent.VK_T);
		
		createConnectionStringPanel();
		
		//Product Info panel
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(BorderFactory.createTitledBorder(
				ConnectionMessages.translate("Product Information")
 				));
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		
		JPanel panelProduct = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lblProduct = new JLabel();
		lblProduct.setText(getProductName());
		panelProduct.add(lblProduct);
		infoPanel.add(panelProduct);
		
		JPanel panelVersion = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lblVersion = new JLabel();
		lblVersion.setText(ConnectionMessages.translate("Version {0}", new Object[]{ProductInfo.getProperty("Version")}));
		panelVersion.add(lblVersion);
		infoPanel.add(panelVersion);
		
		JPanel panelProvider = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JLabel lblProvider = new JLabel();
		lblProvider.setText("<html>" + ProductInfo.companyName + " - </html>");
		panelProvider.add(lblProvider);
		
		JLabel lblLink = new JLabel();
		lblLink.setText("<html><a href=\"\">" + ProductInfo.website + "</a></html>");
		lblLink.setBorder(new EmptyBorder(1,1,1,1));
		lblLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// Links open the browser only when the desktop supports browsing; otherwise a
				// click does nothing.
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						URI uri = new URI(ProductInfo.website);
						Desktop.getDesktop().browse(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		panelProvider.add(lblLink);
		infoPanel.add(panelProvider);
		
		JPanel panelCopyright = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lblCopyright = new JLabel();
		
		panelCopyright.setPreferredSize(new Dimension(420,24));
		lblCopyright.setText(ProductInfo.copyright);
		panelCopyright.add(lblCopyright);
		infoPanel.add(panelCopyright);
		
		//Additional Information panel
		JPanel AdditionalInfoPanel = new JPanel(new BorderLayout());
		AdditionalInfoPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(
						ConnectionMessages.translate("Additional Information")
						), 
				BorderFactory.createEmptyBorder(0, 6, 0, 0)));
		
		AdditionalInfoPanel.setLayout(new BoxLayout(AdditionalInfoPanel, BoxLayout.Y_AXIS));
		
		JPanel panelName = new JPanel(new BorderLayout());
		panelName.setMaximumSize(new Dimension(2000,24));
		final JLabel lblName = new JLabel(ConnectionMessages.translate("Name:"));
		lblName.setPreferredSize(new Dimension(80,24));
		panelName.add(lblName, BorderLayout.WEST);
		ReadOnlyTextField txtName = new ReadOnlyTextField(ProductInfo.driverName);
		panelName.add(txtName, BorderLayout.CENTER);
		AdditionalInfoPanel.add(panelName);
		
		JPanel panelLocation = new JPanel(new BorderLayout());
		panelLocation.setMaximumSize(new Dimension(2000,24));
		final JLabel lblLocation = new JLabel(ConnectionMessages.translate("Location:"));
		lblLocation.setPreferredSize(new Dimension(80,24));
		panelLocation.add(lblLocation, BorderLayout.WEST);
		
		String location = Strings.combinePath(ProductInfo.getProperty("Location"), "");
		// If canonicalisation fails, the combined path is shown as it is.
		try{
			location = Strings.getCanonicalPath(location);
		}catch(ApiException3 e){}
		
		ReadOnlyTextField txtLocation = new ReadOnlyTextField(location);
		panelLocation.add(txtLocation, BorderLayout.CENTER);
		AdditionalInfoPanel.add(panelLocation);
		
		JPanel panelJavaVersion = new JPanel(new BorderLayout());
		panelJavaVersion.setMaximumSize(new Dimension(2000,24));
		final JLabel lblJavaVersion = new JLabel(ConnectionMessages.translate("Java Version:"));
		lblJavaVersion.setPreferredSize(new Dimension(80,24));
		panelJavaVersion.add(lblJavaVersion, BorderLayout.WEST);
		ReadOnlyTextField txtJavaVersion = new ReadOnlyTextField(ProductInfo.getProperty("Environment"));
		panelJavaVersion.add(txtJavaVersion, BorderLayout.CENTER);
		AdditionalInfoPanel.add(panelJavaVersion);
		
		//License
		JPanel licensePanel = new JPanel(new BorderLayout());
		licensePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(
						ConnectionMessages.translate("License Information")
						), 
				BorderFactory.createEmptyBorder(0, 6, 0, 0)));
		licensePanel.setLayout(new BoxLayout(licensePanel, BoxLayout.Y_AXIS));
		
		JPanel panelLicense = new JPanel(new BorderLayout());
		panelLicense.setMaximumSize(new Dimension(2000,24));
		licenseLabel = new JLabel(ConnectionMessages.translate("License:"));
		licenseLabel.setPreferredSize(new Dimension(80,24));
		panelLicense.add(licenseLabel, BorderLayout.WEST);
		licenseStatusField = new ReadOnlyTextField("");
		
		JPanel panelButtonBuy =new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		panelButtonBuy.setPreferredSize(new Dimension(270,24));
		buyButton = new JButton(ConnectionMessages.translate("Buy Now"));
		buyButton.setPreferredSize(new Dimension(130,24));
		buyButton.setMnemonic(KeyEvent.VK_B);
		// Opens the browser on an order page formatted with ProductInfo.productId, only when
		// desktop browsing is supported.
		buyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						String url = String.format("https://%s/drivers/%s/order/%s/"
								, ""
								, ""
								, ProductInfo.productId
						);
						Desktop.getDesktop().browse(new URI(url));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		
		panelButtonBuy.add(buyButton, BorderLayout.WEST);
		panelLicense.add(licenseStatusField, BorderLayout.CENTER);
		panelLicense.add(panelButtonBuy, BorderLayout.EAST);
		
		JPanel panelActivate = new JPanel(new BorderLayout());
		panelActivate.setMaximumSize(new Dimension(2000,24));
		// The field is reassigned here, so from now on licenseLabel refers to the Activation
		// label, and updateLicenseStatus shows or hides this label rather than the License one.
		licenseLabel = new JLabel(ConnectionMessages.translate("Activation:"));
		licenseLabel.setPreferredSize(new Dimension(80,24));
		
		productKeyField = new JTextField();
		licenseLabel.setDisplayedMnemonic(KeyEvent.VK_C);
		licenseLabel.setLabelFor(productKeyField);
		
		activateButton = new JButton(ConnectionMessages.translate("Activate"));
		activateButton.setPreferredSize(new Dimension(130,24));
		activateButton.setMnemonic(KeyEvent.VK_A);
		activateButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				activateLicense();
			}
		});
		
		activateTrialButton = new JButton(ConnectionMessages.translate("Activate Trial"));
		activateTrialButton.setPreferredSize(new Dimension(130,24));
		activateTrialButton.setMnemonic(KeyEvent.VK_T);
		activateTrialButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				TrialDialog trialDialog = new TrialDialog(frame);
				// The trial dialog hands its request to activateTrial, which reports failure back
				// through the same request.
				trialDialog.setListener(trialRequest -> activateTrial(trialRequest));
				trialDialog.setVisible(true);
			}
		});
		
		panelActivate.add(licenseLabel, BorderLayout.WEST);
		panelActivate.add(productKeyField, BorderLayout.CENTER);
		JPanel activeButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		activeButtonsPanel.setPreferredSize(new Dimension(270,24));
		activeButtonsPanel.add(activateButton, BorderLayout.WEST);
		activeButtonsPanel.add(activateTrialButton, BorderLayout.CENTER);
		panelActivate.add(activeButtonsPanel, BorderLayout.EAST);
		
		panelLicense.setAlignmentX(Component.LEFT_ALIGNMENT);
		panelActivate.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		licensePanel.add(panelLicense);
		licensePanel.add(panelActivate);
		//Technical Resources Information panel
		JPanel resourcesPanel = new JPanel();
		resourcesPanel.setBorder(BorderFactory.createTitledBorder(
				ConnectionMessages.translate("Technical Resources")
				));
		resourcesPanel.setLayout(new BoxLayout(resourcesPanel, BoxLayout.Y_AXIS));
		
		JPanel panelDocumentation = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lblDocumentation= new JLabel();
		lblDocumentation.setText("<html><a href=\"\">" + ConnectionMessages.translate("Product Documentation") + "</a></html>");
		lblDocumentation.setBorder(new EmptyBorder(1,1,1,1));
		lblDocumentation.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblDocumentation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				openHelp();
			}
		});
		panelDocumentation.add(lblDocumentation);
		resourcesPanel.add(panelDocumentation);
		
		JPanel panelSupport = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lblTechnicalSupport = new JLabel();
		lblTechnicalSupport.setText("<html><a href=\"\">" + ConnectionMessages.translate("Contact Support") + "</a></html>");
		lblTechnicalSupport.setBorder(new EmptyBorder(1,1,1,1));
		lblTechnicalSupport.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblTechnicalSupport.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						Desktop.getDesktop().browse(new URI(ConnectionMessages.translate("https://vendor.example/support/submit.aspx")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		panelSupport.add(lblTechnicalSupport);
		resourcesPanel.add(panelSupport);
		
		JPanel allFileds = new JPanel();
		allFileds.setLayout(new BoxLayout(allFileds, BoxLayout.Y_AXIS));
		infoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		AdditionalInfoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		licensePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		resourcesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// BoxLayout stacks these panels in the order added; the BorderLayout constraints passed
		// with them have no effect under BoxLayout.
		allFileds.add(infoPanel, BorderLayout.NORTH);
		allFileds.add(AdditionalInfoPanel, BorderLayout.NORTH);
		allFileds.add(licensePanel, BorderLayout.NORTH);
		allFileds.add(resourcesPanel, BorderLayout.NORTH);
		
		JPanel blankPanel = new JPanel(new BorderLayout());
		blankPanel.add(new JLabel(" "), BorderLayout.CENTER);
		blankPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		allFileds.add(blankPanel, BorderLayout.CENTER);
		
		JPanel aboutPanel = new JPanel(new BorderLayout());
		aboutPanel.setBorder(new EmptyBorder(16, 16, 0, 16));
		aboutPanel.add(allFileds, 0);
		
		JTabbedPane mainTabbedPane = new JTabbedPane();
		// Sets the tab focus colour to fully transparent, so no focus indicator is visible on the
		// tabs.
		UIManager.put("TabbedPane.focus", new Color(0,0,0,0));
		
		mainTabbedPane.addTab(getConnectionTabTitle(), null, basicPanel);
		dataModelPanel = new DataModelPanel();
		dataModelPanel.setProvider(this);
		mainTabbedPane.addTab(ConnectionMessages.translate("Data Model"), null, dataModelPanel);
		mainTabbedPane.addTab(ConnectionMessages.translate("About"), null, aboutPanel);
		mainTabbedPane.addChangeListener(this);
		frame = new JFrame();
		frame.setMinimumSize(new Dimension(570, 600));
		frame.setPreferredSize(new Dimension(720, 600));
		frame.setTitle(getProductName());
		// The icon is applied only when loading returned one; loadIcon returns null on failure.
		ImageIcon icon = loadIcon("/resources/cdatalogo.png");
        if (icon != null ) {
        	frame.setIconImage(icon.getImage());
        }
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(mainTabbedPane);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole JVM, not just this frame.
				System.exit(0);
			}
		});
	}
	
	// Header with a titled border and a short HTML hint about testing and copying; the returned
	// panel goes at the top of basicPanel.
	protected JPanel createHeaderPanel() {
		JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(background);
        panel.setBorder(BorderFactory.createTitledBorder(
                ConnectionMessages.translate("This dialog is used to build and test a JDBC URL")
        ));
        JLabel label = new JLabel(
                ConnectionMessages.translate("<html><font color='#0000A0'>'Test Connection' will test and validate the entered connection properties.<br />Click 'Copy to Clipboard' to copy the connection string for use within the application where the JDBC driver is being used.</font></html>")
        );
        label.setBorder(new EmptyBorder(4, 4, 4, 4));
        panel.add(label, BorderLayout.NORTH);
        return panel;
	}
	
	protected String getConnectionTabTitle() {
		return ConnectionMessages.translate("Connection");
	}
	
	protected String getProductName() {
		return ProductInfo.getProperty("Product");
	}
	
	// Requires a product key. It runs the activation procedure, which writes a license file into
	// the temp directory, then copies that file into a folder under the user home, falling back to
	// the directory of the driver jar.
	protected void activateLicense() {
		//check if productKeyField is empty
		if(Strings.isNullOrEmpty(productKeyField.getText())) {
			JOptionPane.showMessageDialog(frame, "The product key is required."
					, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String thisFilePath = Strings.getTempDirectory();
		String userHome = Strings.getSystemProperty("user.home", null);
		// Calling getConnection here also creates and opens the shared holder before the license
		// procedure reinitialises it.
		Class<? extends ConnectionHolder2> connectionCls = getConnection().getClass();
		
		String entryPoint = "/" + connectionCls.getName().replace('.', '/') + ".class";
		// The jar directory is derived from the path of the holder class's own .class resource.
		String jarPath = connectionCls.getResource( entryPoint ).getPath();
		jarPath = Strings.getJarDirectory(jarPath);
		
	    String tmpStuff = ProductInfo.licenseFileName + "";
	    
	    String tmpFile = Strings.combinePath(thisFilePath, tmpStuff);
	    String tmpFileInUserHome = Strings.combinePath(Strings.combinePath(userHome, ".CData"), tmpStuff);
	    String tmpFileInJarPath = Strings.combinePath(jarPath, tmpStuff);
	    
		try {
			ElementList parameters = new ElementList();
			parameters.add(new Parameter("ProductKey", productKeyField.getText()));
			parameters.add(new Parameter("FileLocation", thisFilePath));
			
			String errMsg = "";
			
			// License mode is switched on before initialising, and the holder is opened with
			// driver configuration only and no transport connect.
			connectionHolder.setLicenseMode(true);
			connectionHolder.initialize("other=TransportConnectOnOpen=false;DriverConfigOnly=true;");
			boolean r = connectionHolder.executeProcedure("SYS_ACTIVATELICENSE", parameters);
			if (!r) {
				// A false result from the procedure is treated as a failure, with a generic
				// message.
				throw new Exception("Unknown Exception");
			}

			// install the license file into the user home, else next to the driver
			try {
				String targetDir = Strings.getParentPath(tmpFileInUserHome);
				if (!Strings.exists(targetDir)) {
					Strings.createDirectory(targetDir);
				}
				Strings.copyFile(tmpFile, tmpFileInUserHome, true);
				updateLicenseStatus();
				// The return still runs the finally block, so license mode is reset, the
				// connection closed and the temp file removed after success as well.
				return;
			} catch (Exception ex) {
				// Messages from both copy attempts accumulate, so the final error names both
				// failed targets.
				errMsg += String.format("Error2: install into user home failed, %s\n", ex.getMessage());
				try {
					Strings.copyFile(tmpFile, tmpFileInJarPath, true);
				    updateLicenseStatus();
				} catch (Exception ex3) {
					errMsg += String.format("Error3: install into driver path failed, %s\n", ex3.getMessage());
					throw new Exception(errMsg);
				}
			}

		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); 
			return;
		} finally {
			// clean connection
			try{
				// Cleanup runs on every path; errors while resetting or closing are ignored so the
				// temp file deletion still happens.
				connectionHolder.setLicenseMode(false);
				connectionHolder.close();
			} catch (Exception ex) {}

			if (Strings.exists(tmpFile)) {
				try {
					Strings.deleteFile(tmpFile);
				} catch (Exception e) {
				}
			}
		}
	
	}
	
	// Same flow as activateLicense, using the trial procedure with name and email. On failure it
	// also marks the request as failed so the trial dialog can react.
	private void activateTrial(TrialRequest req) {
		String name = req.getName();
		String email = req.getEmail();
		
		String thisFilePath = Strings.getTempDirectory();
		String userHome = Strings.getSystemProperty("user.home", null);
		Class<? extends ConnectionHolder2> connectionCls = getConnection().getClass();

		String entryPoint = "/" + connectionCls.getName().replace('.', '/') + ".class";
		String jarPath = connectionCls.getResource( entryPoint ).getPath();
		jarPath = Strings.getJarDirectory(jarPath);

	    String tmpStuff = ProductInfo.licenseFileName + "";
	    
	    String tmpFile = Strings.combinePath(thisFilePath, tmpStuff);
	    String tmpFileInUserHome = Strings.combinePath(Strings.combinePath(userHome, ".CData"), tmpStuff);
	    String tmpFileInJarPath = Strings.combinePath(jarPath, tmpStuff);
	    
		try {
			ElementList parameters = new ElementList();
			parameters.add(new Parameter("Name", name));
			parameters.add(new Parameter("Email", email));
			parameters.add(new Parameter("FileLocation", thisFilePath));

			String errMsg = "";

			connectionHolder.setLicenseMode(true);
			connectionHolder.initialize("other=TransportConnectOnOpen=false;DriverConfigOnly=true;");
			boolean r = connectionHolder.executeProcedure("SYS_INSTALLTRIALLICENSE", parameters);
			if (!r) {
				throw new Exception("Unknown Exception");
			}
			try {
				String targetDir = Strings.getParentPath(tmpFileInUserHome);
				if (!Strings.exists(targetDir)) {
					Strings.createDirectory(targetDir);
				}
				Strings.copyFile(tmpFile, tmpFileInUserHome, true);
				updateLicenseStatus();
				return;
			} catch (Exception ex2) {
				errMsg += String.format("Error2: install into user home failed, %s\n", ex2.getMessage());
				try {
					Strings.copyFile(tmpFile, tmpFileInJarPath, true);
					updateLicenseStatus();
				} catch (Exception ex3) {
					errMsg += String.format("Error3: install into driver path failed, %s\n", ex3.getMessage());
					throw new Exception(errMsg);
				}
			}

		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, e.getMessage()
					, "Error", JOptionPane.ERROR_MESSAGE); 
			req.setFailed(true);
			return;
		} finally {
			// clean connection
			try {
				connectionHolder.setLicenseMode(false);
				connectionHolder.close();
			} catch (Exception ex) {
			}

			if (Strings.exists(tmpFile)) {
				try {
					Strings.deleteFile(tmpFile);
				} catch (Exception e) {
				}
			}
		}
		
	}
	
	// The text area is read-only and starts with the bare URL prefix until the first edit. The
	// method also builds basicPanel, combining the header, the connection panel and this south
	// panel.
	protected void createConnectionStringPanel() {
		connectionStringPanel = new JPanel(new BorderLayout());
		connectionStringPanel.setBorder(BorderFactory.createTitledBorder(
				ConnectionMessages.translate("Connection String")
				));
		connectionStringPanel.setBackground(background);
		connectionStringArea = new JTextArea();
		connectionStringArea.setRows(3);
		connectionStringArea.setLineWrap(true);
		connectionStringArea.setEditable(false);
		connectionStringArea.setText(ProductInfo.urlPrefix);
		Font font = connectionStringArea.getFont();
		connectionStringArea.setFont(font.deriveFont(11f));
		
		JScrollPane scrollPane = new JScrollPane(connectionStringArea);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		connectionStringPanel.add(scrollPane, BorderLayout.NORTH);
    
	    JPanel buttonPanel = new JPanel();
	    buttonPanel.add(testButton);
	    copyButton = new JButton(ConnectionMessages.translate("Copy to Clipboard"));
	    copyButton.addActionListener(this);
	    copyButton.setPreferredSize(new Dimension(120,25));
	    copyButton.setMnemonic(KeyEvent.VK_O);
	    buttonPanel.add(copyButton);
	    
	    JPanel closePanel = new JPanel();
	    closePanel.add(closeButton);
	    closePanel.add(helpButton);
	    
	    JPanel southPanel = new JPanel(new BorderLayout());
	    southPanel.setBackground(background);
	    southPanel.add(connectionStringPanel, BorderLayout.NORTH);
	    southPanel.add(buttonPanel, BorderLayout.WEST);
	    southPanel.add(closePanel, BorderLayout.EAST);
	    
	    basicPanel = new JPanel(new BorderLayout());
	    basicPanel.setBorder(new EmptyBorder(10, 6, 0, 6));
	    basicPanel.add(headerPanel, BorderLayout.NORTH);
	    basicPanel.add(connectionPanel);
	    basicPanel.add(southPanel, BorderLayout.SOUTH);
	}
	
	// Builds the level-1 rows with their default children and wraps the table in the scroll pane
	// used as the Basic tab.
	private void addBasicTab() {
		buildBasicSettings();
		setupBasicTable(basicModel);
		tabbedPane.addTab(ConnectionMessages.translate("Basic"), null, basicScroll);
	}
	
	// A new table is created on every call. The scroll pane is created once, and later calls swap
	// the new table into its viewport, so the Basic tab keeps the same component.
	protected void setupBasicTable(PropertyTableModel model) {
		basicTable = new PropertyTable();
		basicTable.setModel(model);
		basicTable.initialize();
		basicTable.setEditListener((PropertyEditListener)this);
		basicTable.setChangeSource((PropertyChangeSource)this);
		if(basicScroll == null) {
			basicScroll = new JScrollPane(basicTable);
			basicScroll.setAutoscrolls(true);
			basicScroll.getViewport().setBackground(new Color(255,255,255));
			basicScroll.setBorder(new EmptyBorder(0, 0, 0, 0));
			
		} else {
			basicTable.updateUI();
			basicScroll.setViewportView(basicTable);
		}
	}
	
	// One row per advanced setting in list order; MULTILINE anywhere in the etc text, matched
	// case-insensitively, marks a multiline editor.
	private void addAdvancedTab() {
		advancedTable = new PropertyTable();
		advancedModel = new PropertyTableModel();
		for (ConnectionSetting setting : advancedSettings) {
			boolean multiLine = Strings.contains(setting.etc, "MULTILINE", true);
			advancedModel.addRow(setting.category, setting.name, setting.propertyName, setting.type,
					setting.getValue(), setting.getPlaceholderText(), setting.enumValues, setting.sensitive, multiLine);
		}
		advancedTable.setModel(advancedModel);
		advancedTable.initialize();
		advancedTable.setEditListener((PropertyEditListener)this);
		advancedTable.setChangeSource((PropertyChangeSource)this);
		JScrollPane scrollPane = new JScrollPane(advancedTable);
		scrollPane.setAutoscrolls(true);
		
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		tabbedPane.addTab(ConnectionMessages.translate("Advanced"), null, scrollPane);
	}
	
	private void buildBasicSettings() {
		buildBasicModel(null, null);
	}
	
	// Rebuilds the basic rows from level-1 settings, marking RequiredBasic ones with " *".
	// parentName and parentValue name the parent just changed and its new value, so its children
	// are chosen by that value while other parents use their stored values.
	protected void buildBasicModel(String parentName, String parentValue) {
		basicModel = new PropertyTableModel();
		visibleBasicSettings = new ArrayList<ConnectionSetting>();
		for (ConnectionSetting setting : hierarchyDefs) {
			if (setting.level == 1) {
				boolean isMultiLineEndable = Strings.contains(setting.etc, "MULTILINE", true);
				basicModel.addRow(
						setting.category, 
						Strings.areEqual(setting.display, "RequiredBasic")
								? setting.name + " *" : setting.name,
						setting.propertyName, setting.type,
						setting.getValue(), setting.getPlaceholderText(), setting.enumValues, setting.sensitive,
						isMultiLineEndable);
				visibleBasicSettings.add(setting);
				if (setting.hasChildren) {
					addChildRows(setting, parentName, parentValue);
				}
			}
		}
	}
	
	// Adds the children matching the parent's current or just-changed value, indented two spaces
	// per parent level; a level-2 child under a level-1 parent is shown as two spaces plus its
	// name.
	private void addChildRows(ConnectionSetting setting, String parentName, String parentValue) {
		List<ConnectionSetting> children;
		int level = setting.level;
		if (Strings.areEqual(setting.name, parentName)) {
			children = findChildSettings(setting.id, parentValue, level + 1);
		} else {
			children = findChildSettings(setting.id, setting.getValue(), level + 1);
		}
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++) {
			sb.append("  ");
		}
		for (ConnectionSetting child : children) {		
			String display = sb + child.name;
			ConnectionSetting parent = findAdvancedSetting(child.propertyName);

			String value;
			// Enum children keep their own value. Others take the value of an advanced setting
			// with the same property name when that setting inherits, and the child is updated to
			// match.
			if (child.isEnum) {
				value = child.getValue();
			} else if (parent != null && parent.inheritValue) {
				value = parent.getValue();
				child.setValue(value);
			} else {
				value = child.getValue();
			}

			visibleBasicSettings.add(child);
			boolean isMultiLineEndable = Strings.contains(child.etc, "MULTILINE", true);
			basicModel.addRow(
				child.category,
				Strings.areEqual(child.display, "RequiredBasic") ? display + " *" : display,
				child.propertyName, child.type, value, child.getPlaceholderText(), child.enumValues, child.sensitive, isMultiLineEndable
			);
			if (child.hasChildren) {
				// The recursive call passes the child's own name, so the name check in the callee
				// matches and the value just computed picks the grandchildren.
				addChildRows(child, child.name, value.toString());
			}
		}
	}
	
	// runTest returns only after its modal dialog closes, so by the next line the test thread has
	// finished or the user has cancelled, and cancelled and testException are final for this run.
	protected void testConnection() {
		try {
			testException = null;
			cancelled = false;
            runTest( buildDriverConfig() );
			if(cancelled) {
				JOptionPane.showMessageDialog(frame, toHtml(ConnectionMessages.translate("The connection test was canceled.")));
			} else {
				if(testException != null) {
					throw testException;
				}
				onTestSucceeded();
			}
	    } catch (Exception e) {
	        JOptionPane.showMessageDialog(frame, toHtml(ConnectionMessages.translate("Test connection failed.\r\nError: {0}", new Object[]{Strings.getErrorMessage(e)})));
	    }      
	}
	
	// Copies the unmasked connection string, plus any persisted values, produced by the test
	// thread, then reports success.
	protected void onTestSucceeded() {
		copyToClipboard(connectionString);
		JOptionPane.showMessageDialog(frame, toHtml(ConnectionMessages.translate("Connection successful.")));
	}
	
	// Shows a modal progress dialog while a separate holder, not the shared connectionHolder,
	// connects on a background thread. Cancel sets the flag, cancels that holder and closes the
	// dialog.
	private void runTest(String url) {
		try {
			final JDialog dialog = new JDialog(frame, "Test Connection", true);
	        dialog.setLayout(new BorderLayout());
	        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	        JLabel label = new JLabel("Trying to connect to the database...");
	        JProgressBar progressBar = new JProgressBar();
	        progressBar.setIndeterminate(true);
	        JPanel messagePanel = new JPanel();
	        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
	        messagePanel.add(Box.createVerticalStrut(5));
	        messagePanel.add(label);
	        messagePanel.add(Box.createVerticalStrut(8));
	        messagePanel.add(progressBar);

	        final ConnectionHolder2 holder = new ConnectionHolder2();
	        JButton cancel = new JButton("Cancel");
	        cancel.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent event) {
	            	cancelled = true;
	            	if(testThread != null) {
	            		holder.cancel();
	            	}
	                dialog.dispose();
	            }
	        });
	        
	        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	        buttonPanel.add(cancel);
	        dialog.add(messagePanel, "Center");
	        dialog.add(buttonPanel, "South");
	        // the connection runs in the background while the modal dialog is shown
	        testThread = new Thread(new Runnable() {
	        	public void run() {
	        		try {
		                holder.connect(url);
		                // Built without masking, so the clipboard gets real values; the persisted
		                // values reported by the driver are appended after it.
		                connectionString = buildConnectionString(false);
		                connectionString += buildPersistString( holder.getOptions() );
					} catch(Exception ex) {
						testException = ex;
					} finally {
						if(holder != null) {
							holder.close();
						}
					}
	                // Since runTest runs on the event thread, the queued dispose cannot run before
	                // setVisible starts the modal loop, so even a very fast connect still closes
	                // the dialog.
	                SwingUtilities.invokeLater(() -> dialog.dispose());
	            }
	        });
	        testThread.start();
	        dialog.pack();
	        dialog.setLocationRelativeTo(frame);
	        dialog.setVisible(true);
		} catch(Exception e) {
			testException = e;
		}
    }
	
	// Copies the string built without masking, unlike the masked text shown in the dialog.
	private void copyConnectionString() {
		copyToClipboard(buildConnectionString(false));
	}
	
	// Ends the JVM, as closing the window does.
	private void closeDialog() {
		System.exit(0);
	}
	
	// When no help URL is configured or browsing is unsupported, a message tells the user to open
	// the help manually and shows the URL if there is one.
	private void openHelp() {
		String url = ProductInfo.getProperty("HelpURL");

		try {
			if(Strings.isNullOrEmpty(url)
				|| !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				JOptionPane.showMessageDialog(frame,
	                    toHtml(ConnectionMessages.translate("Failed to open help file, please open it manually.\r\n{0}",
	                    		new Object[]{Strings.isNullOrEmpty(url) ? "" : url}))
	                );
				return;
			}
			Desktop.getDesktop().browse(new URI(url));
		}catch (Exception e) {
			JOptionPane.showMessageDialog(frame,
                    toHtml(ConnectionMessages.translate("Failed to open help file, please open it manually.\r\n{0}", new Object[]{url}))
                );
		}
	}
	
	// On failure the message shows the text itself so the user can copy it by hand.
	private void copyToClipboard(String text) {
		try {
			StringSelection stringSelection = new StringSelection (text);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents (stringSelection, null);
		}catch (Exception e) {
			JOptionPane.showMessageDialog(frame,
                    toHtml(ConnectionMessages.translate("Failed to copy the connection string to clipboard.\r\n{0}", new Object[]{text}))
                );
		}
	}
	
	private void loadSettings() {
		String hierarchyJsonStr = readHierarchyJson();
		parseSettings(hierarchyJsonStr);
	}
	
	// Expects json/basic as an array of setting objects and json/advanced as an array of groups,
	// each with a name and a properties array; reader paths index array items from 1.
	private void parseSettings(String json) {
		JsonReader reader = new JsonReader();
		reader.setLenient(true);
		reader.setText(json);
		reader.parse();
		
		String basicJsonRootKey = "/json/basic/";
		if (reader.hasPath(basicJsonRootKey)) {
			reader.moveTo(basicJsonRootKey);
			basicJsonRootKey = reader.getPath();
			final int count = reader.getChildCount();
			String basicJsonItemVlaueKey;
			for (int i = 0; i < count; i++) {
				basicJsonItemVlaueKey = basicJsonRootKey + "/[" + (i + 1) + "]";
				if (reader.hasPath(basicJsonItemVlaueKey)) {
					reader.moveTo(basicJsonItemVlaueKey);
					// Basic items are read at level 1; readSetting replaces the placeholder
					// category with the translated Basic label.
					readSetting(reader, "Hierarchy", true, null, null, 1);
				}
			}
		}

		String advancedJsonRootKey = "/json/advanced/";
		if (reader.hasPath(advancedJsonRootKey)) {
			reader.moveTo(advancedJsonRootKey);
			advancedJsonRootKey = reader.getPath();
			String advancedJsonItemVlaueKey;

			String advancedJsonItemName;
			String key;
			final int count = reader.getChildCount();
			for (int i = 0; i < count; i++) {
				advancedJsonItemVlaueKey = advancedJsonRootKey + "/[" + (i + 1) + "]";
				if (reader.hasPath(advancedJsonItemVlaueKey)) {
					reader.moveTo(advancedJsonItemVlaueKey);
					advancedJsonItemName = "";
					for (int n = 0; n < reader.getChildCount(); n++) {
						key = unquote(reader.getChildName(n));
						// The group name is read in child order, so a group whose properties come
						// before its name gets an empty category for those settings.
						if (Strings.areEqual("name", key)) {
							advancedJsonItemName = unquote(reader.getChildValue(n));
						} else if (Strings.areEqual("properties", key)) {
							reader.moveTo(advancedJsonItemVlaueKey + "/properties/");
							int propertyCount = reader.getChildCount();
							String advancedJsonItemPropertyValueKey;
							for (int m = 0; m < propertyCount; m++) {
								advancedJsonItemPropertyValueKey = advancedJsonItemVlaueKey
										+ "/properties/" + "[" + (m + 1) + "]";
								if (reader.hasPath(advancedJsonItemPropertyValueKey)) {
									reader.moveTo(advancedJsonItemPropertyValueKey);
									readSetting(reader, advancedJsonItemName, false, null, null, 1);
								}
							}
						}
					}
				}
			}
		}
	}
	
	// Copies the known keys into a new setting and ignores all others. Basic settings also read
	// their hierarchyRules, and a setting is added to its list only after all of its children.
	private void readSetting(JsonReader reader, String category, boolean isBasic, String parentName, String parentValue, int level) {
		ConnectionSetting setting = new ConnectionSetting();
		setting.category = category;
		setting.level = level;
		setting.parentName = parentName;
		setting.parentValue = parentValue;
		String key;
		String value;
		for (int n = 0; n < reader.getChildCount(); n++) {
			key = unquote(reader.getChildName(n));
			value = Strings.unescapeJson(unquote( reader.getChildValue(n) ));
			switch (key) {
			case "name":
				setting.name = value;
				break;
			case "propertyName":
				setting.propertyName = value;
				break;
			case "display":
				setting.display = value;
				break;
			case "type":
				setting.type = value;
				break;
			case "alias":
				setting.alias = value;
				break;
			case "description":
				setting.description = value;
				break;
			case "placeholder":
				setting.placeholder = value;
				break;
			case "default":
				setting.defaultValue = value;
				break;
			case "enum":
				// readEnumValues moves the reader and returns it to the current item; a setting
				// counts as an enum only when at least one value was read.
				String[] enumValues = readEnumValues(reader);
				setting.enumValues = enumValues;
				setting.isEnum = (enumValues.length >= 1);
				break;
			case "sensitivity":
				// Only a sensitivity of PASSWORD marks a value as sensitive, which masks it in the
				// displayed string.
				setting.sensitive = Strings.areEqual("PASSWORD", value);
				break;
			case "sessionProperty":
				setting.sessionProperty = parseBoolean(value);
				break;
			case "visible":
				setting.visible = parseBoolean(value);
				break;
			case "cdataUserCredential":
				setting.userCredential = parseBoolean(value);
				break;
			case "etc":
				setting.etc = value;
				break;
			}
		}

		// Boolean defaults are normalised for display, so "true" becomes "True" and "false"
		// becomes "False"; other values pass unchanged.
		if(!Strings.isNullOrEmpty(setting.defaultValue)) {
			if((Strings.areEqual("Boolean", setting.type)
				|| Strings.areEqual("bool", setting.type))
			) {
				if(Strings.areEqual("true", setting.defaultValue)) {
					setting.defaultValue = "True";
				} else if(Strings.areEqual("false", setting.defaultValue)) {
					setting.defaultValue = "False";
				}
			}
		}

		if (isBasic) {
			setting.category = ConnectionMessages.translate("Basic");
			
			// each hierarchy rule lists the child settings shown for one parent value
			String itemValuePath = reader.getPath();
			// Each key under hierarchyRules is a parent value whose array lists the child settings
			// shown for that value. Children are read one level deeper, with this setting's id as
			// parentName and the key as parentValue.
			if (reader.hasPath(itemValuePath + "/hierarchyRules/")) {
				reader.moveTo(itemValuePath + "/hierarchyRules/");
				String hierarchyRulesPath = reader.getPath();
				List<String> hierarchyRules = new ArrayList<String>();
				for (int n = 0; n < reader.getChildCount(); n++) {
					key = unquote(reader.getChildName(n));
					hierarchyRules.add(hierarchyRulesPath + "/" + key + "/");
				}

				String ruleValues;
				if(hierarchyRules.size() > 0) {
					setting.hasChildren = true;
					level++;
				}
				for (String ruleValue : hierarchyRules) {
					if (reader.hasPath(ruleValue)) {
						reader.moveTo(ruleValue);
						ruleValues = reader.getElementName();
						String notNameValue = reader.getPath();
						List<String> notNameValuePaths = new ArrayList<String>();
						for (int n = 0; n < reader.getChildCount(); n++) {
							notNameValuePaths.add(notNameValue + "/[" + (n + 1) + "]/");
						}
						for (String notNameValuePath : notNameValuePaths) {
							if (reader.hasPath(notNameValuePath)) {
								reader.moveTo(notNameValuePath);
								readSetting(reader, category, isBasic, setting.id, ruleValues, level);
							}
						}
					}
				}
			}
		}

		if (isBasic) {
			hierarchyDefs.add(setting);
		} else {
			advancedSettings.add(setting);
		}
	}
	
	// Anything that Strings.areEqual does not treat as equal to "true", including null, gives
	// false.
	private boolean parseBoolean(String str) {
		if(Strings.areEqual(str, "true")) {
			return true;
		} else {
			return false;
		}
	}
	
	// Collects the unquoted text of each item in the enum array, then moves the reader back to
	// where it was, so the caller's loop over the item's children continues correctly.
	private String[] readEnumValues(JsonReader reader) {
		String globalPath = reader.getPath();
		String enumPath = reader.getPath();
		reader.moveTo(enumPath + "/enum/");
		String enumValuePath = reader.getPath();
		List<String> enumValues = new ArrayList<String>();
		int count = reader.getChildCount();
		for (int q = 0; q < count; q++) {
			enumPath = enumValuePath + "/[" + (q + 1) + "]/";
			if (reader.hasPath(enumPath)) {
				reader.moveTo(enumPath);
				enumValues.add(unquote(reader.getText()));
			}
		}
		reader.moveTo(globalPath);
		return enumValues.toArray(new String[0]);
	}

	// The resource is named after ProductInfo.productId under /resources. A local file is read as
	// UTF-8 one character at a time. On failure a message is shown and null is returned.
	private String readHierarchyJson() {
		String productName = ProductInfo.productId;
		String url = "/resources/" + productName + ".json";
		if (useLocalResources) {
			String jsonfile = Strings.combinePath(getWorkingDir(), url);
			File file = new File(jsonfile);
			try (final Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8")) {
				StringBuffer buf = new StringBuffer();
				int value = 0;
				while ((value = reader.read()) != -1) {
					buf.append((char) value);
				}
				return buf.toString();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(
						frame,
						toHtml(ConnectionMessages.translate("Failed to open hierarchy json file. \r\nError: {0}",
								new Object[] { Strings.getErrorMessage(e) })));
				return null;
			}
		} else {
			String json = null;
			try {
				json = Strings.readResource(url, "UTF-8");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(
						frame,
						toHtml(ConnectionMessages.translate("Failed to open hierarchy json file. \r\nError: {0}",
								new Object[] { Strings.getErrorMessage(e) })));
			}
			return json;
		}
	}
	
	private String unquote(String value) {
		if (value.startsWith("\"") && value.startsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}
	
	// Only settings currently shown as basic rows are found; hidden children return null.
	protected ConnectionSetting findBasicSetting(String name) {
		for(ConnectionSetting setting : visibleBasicSettings) {
			if(Strings.areEqual(name, setting.propertyName)) {
				return setting;
			}
		}
		return null;
	}
	
	// Returns the first advanced setting with a matching property name.
	private ConnectionSetting findAdvancedSetting(String name) {
		for(ConnectionSetting setting : advancedSettings) {
			if(Strings.areEqual(name, setting.propertyName)) {
				return setting;
			}
		}
		return null;
	}
	
	// Includes every advanced setting, specified or not, plus intconfigGuiAvailable=false. The
	// result is used to open connections and as the cache key in getDriverConfigConnection.
	private String buildDriverConfig() {
		ConnectionStringBuilder sb = new ConnectionStringBuilder();
		for (ConnectionSetting setting : advancedSettings) {
			sb.add(setting.getKey(), setting.getValue());
		}
		sb.add("intconfigGuiAvailable", "false");
		return sb.build();
	}
	
	// Starts with the URL prefix, then the pattern text if one exists, then the remaining
	// properties. Properties is a hash table, so the appended properties do not follow settings
	// order.
	private String buildConnectionString(boolean persist) {
		StringBuilder sb = new StringBuilder();
		ConnectionStringBuilder props = new ConnectionStringBuilder();
		sb.append(ProductInfo.urlPrefix);
		Object[] parameterValues = urlParamNames == null ? null : new Object[urlParamNames.length];
		Properties configs = collectProperties(persist);
		String name;
		String value;
		int index;
		// properties named in the URL pattern fill its placeholders, the rest are appended
		for(Iterator it = configs.keySet().iterator(); it.hasNext(); 
				) {
			name = (String)it.next();
			value = configs.getProperty(name);
			index = Strings.indexOf(urlParamNames, name);
			if(index > -1) {
				parameterValues[index] = value;
			} else {
				props.add(name, value);
			}
		}
		if (urlPattern != null) {
			sb.append(String.format(urlPattern, parameterValues));
		}
		sb.append(props.build());
		
		// Guarantees a trailing semicolon, so buildPersistString output can be appended directly
		// after it.
		if(sb.charAt(sb.length() - 1) != ';') {
			sb.append(";");
		}
		return sb.toString();
	}
	
	// Basic rows count when specified or non-empty; advanced settings count only when specified.
	// Advanced settings are written second, so for a shared key their value wins.
	private Properties collectProperties(boolean persist) {
		Properties props = new Properties();
		for(ConnectionSetting setting : visibleBasicSettings) {
			if(setting.isSpecified() || !Strings.isNullOrEmpty(setting.getValue())) {
				if(persist && setting.sensitive) {
					props.put(setting.getKey(), maskValue( setting.getValue() ));
				} else {
					props.put(setting.getKey(), setting.getValue());
				}
			}
		}
		
		for(ConnectionSetting setting : advancedSettings) {
			if(setting.isSpecified()) {
				if(persist && setting.sensitive) {
					props.put(setting.getKey(), maskValue(setting.getValue()));
				} else {
					props.put(setting.getKey(), setting.getValue());
				}
			}
		}
        return props;
	}
	
	// Replaces every character with an asterisk, so "secret" becomes "******"; null or empty input
	// is returned as given.
	private static String maskValue(String value) {
		if(Strings.isNullOrEmpty(value)) {
			return value;
		}
		int length = value.length();
		StringBuilder sb = new StringBuilder(length);
		while(length-- > 0) {
			sb.append("*");
		}
		return sb.toString();
	}
	
	// Collects options named with the _persist_ prefix that have a non-empty value, each written
	// as name=quoted value followed by a semicolon.
	private String buildPersistString(BindOptions settings) {
		StringBuilder sb = new StringBuilder();
		for(String name : settings.getNames()) {
			if(name != null 
					&& name.startsWith("_persist_")) {
				String value = settings.getValue(name);
				if(!Strings.isNullOrEmpty(value)) {
					sb.append(name).append("=").append(ConfigParser.quoteValue(value)).append(";");
				}
			}
		}
		return sb.toString();
	}
	
	// Escapes the message for HTML, removes newlines and wraps it in a 300-pixel paragraph, so
	// JOptionPane wraps long messages instead of showing one wide line.
	public static String toHtml(String message) {
		return "<html><body><p style='width: 300px;'>" 
        + Strings.escapeHtml(message).replace("\n", "") 
        + "</p></body></html>";
	}

	
	// Translation table from English keys to Japanese text. A translation is used only when the
	// language equals the registry's Japanese constant ignoring case; otherwise, or for an unknown
	// key, the key itself is returned.
	static class ConnectionMessages implements Translator {
		public static ConnectionMessages instance = new ConnectionMessages();
		private Hashtable<String, String> messages = null;
		
		protected ConnectionMessages() {
			messages = new Hashtable<String, String>();
			
			messages.put("Failed to open connection dialog.\r\nError: {0}",
					"\u63a5\u7d9a\u30c0\u30a4\u30a2\u30ed\u30b0\u3092\u958b\u3051\u307e\u305b\u3093\u3067\u3057\u305f\u3002\r\nError: {0}");
			messages.put("Test connection failed.\r\nError: {0}",
					"\u63a5\u7d9a\u30c6\u30b9\u30c8\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\r\nError: {0}");
			messages.put("Connection successful.",
					"\u63a5\u7d9a\u30c6\u30b9\u30c8\u306b\u6210\u529f\u3057\u307e\u3057\u305f\u3002");
			messages.put("The connection test was canceled.",
					"\u63a5\u7d9a\u30c6\u30b9\u30c8\u306f\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f\u3002");
			messages.put("Failed to open help file, please open it manually.\r\n{0}",
					"\u30d8\u30eb\u30d7\u30d5\u30a1\u30a4\u30eb\u3092\u958b\u3051\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u624b\u52d5\u3067\u958b\u3044\u3066\u304f\u3060\u3055\u3044\u3002\r\n{0}");
			messages.put("Failed to copy the connection string to clipboard.\r\n{0}",
					"\u63a5\u7d9a\u6587\u5b57\u5217\u3092\u30af\u30ea\u30c3\u30d7\u30dc\u30fc\u30c9\u306b\u30b3\u30d4\u30fc\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\r\n{0}");
			messages.put("Unable to display the UI in a headless machine.",
					"\u30d8\u30c3\u30c9\u30ec\u30b9\u30de\u30b7\u30f3\u3067\u306fUI \u3092\u8868\u793a\u3067\u304d\u307e\u305b\u3093\u3002");
			messages.put("Failed to open hierarchy json file. \r\nError: {0}",
					"\u968e\u5c64 json \u30d5\u30a1\u30a4\u30eb\u3092\u958b\u3051\u307e\u305b\u3093\u3067\u3057\u305f\u3002\r\nError: {0}");
			messages.put("This UI only supports SELECT statements. For other SQL operations, please use a different tool. Refer to the documentation for more information about the statements the driver supports.",
					"\u3053\u306eUI\u306fSELECT\u6587\u306e\u307f\u3092\u30b5\u30dd\u30fc\u30c8\u3057\u3066\u3044\u307e\u3059\u3002\u4ed6\u306eSQL\u64cd\u4f5c\u306b\u3064\u3044\u3066\u306f\u3001\u5225\u306e\u30c4\u30fc\u30eb\u3092\u4f7f\u7528\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u30c9\u30e9\u30a4\u30d0\u30fc\u304c\u30b5\u30dd\u30fc\u30c8\u3059\u308b\u30b9\u30c6\u30fc\u30c8\u30e1\u30f3\u30c8\u306b\u95a2\u3059\u308b\u8a73\u7d30\u306f\u3001\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u3092\u53c2\u7167\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
			messages.put("This dialog is used to build and test a JDBC URL",
					"");
			messages.put("<html><font color='#0000A0'>'Test Connection' will test and validate the entered connection properties.<br />Click 'Copy to Clipboard' to copy the connection string for use within the application where the JDBC driver is being used.</font></html>",
					"<html><font color='#0000A0'>\uff3b\u63a5\u7d9a\u30c6\u30b9\u30c8\uff3d\u306f\u3001\u5165\u529b\u3055\u308c\u305f\u63a5\u7d9a\u30d7\u30ed\u30d1\u30c6\u30a3\u3092\u30c6\u30b9\u30c8\u304a\u3088\u3073\u691c\u8a3c\u3057\u307e\u3059\u3002<br />JDBC \u30c9\u30e9\u30a4\u30d0\u30fc\u304c\u4f7f\u308f\u308c\u3066\u3044\u308b\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u306e\u63a5\u7d9a\u6587\u5b57\u5217\u3068\u3057\u3066\u4f7f\u7528\u3059\u308b\u5834\u5408\u306b\u306f\u3001\uff3b\u30b3\u30d4\u30fc\uff3d\u3092\u30af\u30ea\u30c3\u30af\u3057\u3066\u3054\u4f7f\u7528\u304f\u3060\u3055\u3044\u3002</font></html>");
			messages.put("Connection Properties", "\u63a5\u7d9a\u30d7\u30ed\u30d1\u30c6\u30a3");

			messages.put("Connection String", "");
			messages.put("Connection","");
			messages.put("About","");
			messages.put("Test Connection","");
			messages.put("Copy to Clipboard","");
			messages.put("Close","");
			messages.put("Help","");
			messages.put("Basic","");
			messages.put("Advanced","");
			messages.put("Product Information","");
			messages.put("Technical Resources", "\u30c6\u30af\u30cb\u30ab\u30eb\u30ea\u30bd\u30fc\u30b9");
			messages.put("License Information", "\u30e9\u30a4\u30bb\u30f3\u30b9\u60c5\u5831");
			messages.put("Additional Information","");
			messages.put("Product Documentation", "");
			messages.put("Contact Support", "\u30b5\u30dd\u30fc\u30c8\u554f\u5408\u305b");
			messages.put("Data Model", "\u30c7\u30fc\u30bf\u30e2\u30c7\u30eb");
			messages.put("https://vendor.example/support/submit.aspx", "https://vendor.example/jp/support/submit.aspx");
			messages.put("Limited Trial Version - EXPIRING TRIAL [{0} DAYS LEFT]", "\u8a55\u4fa1\u7248 - \u30c8\u30e9\u30a4\u30a2\u30eb\u671f\u9650 [\u6b8b\u308a {0}\u65e5]");
			messages.put("Limited Trial Version - EXPIRED", "\u8a55\u4fa1\u7248 - \u671f\u9650\u5207\u308c");
			messages.put("Limited Beta Version - EXPIRING BETA [{0} DAYS LEFT]", "\u30d9\u30fc\u30bf\u7248 - \u30d9\u30fc\u30bf\u7248\u671f\u9650 [\u6b8b\u308a {0}\u65e5]");
			messages.put("Limited Beta Version - EXPIRED", "\u30d9\u30fc\u30bf\u7248 - \u671f\u9650\u5207\u308c");
			messages.put("Buy Now","");
			messages.put("Activate", "\u30a2\u30af\u30c6\u30a3\u30d9\u30fc\u30c8(A)");
			messages.put("Activate Trial","");
			messages.put("Activation:", "\u30a2\u30af\u30c6\u30a3\u30d9\u30fc\u30b7\u30e7\u30f3\uff1a");
			messages.put("License:", "\u30e9\u30a4\u30bb\u30f3\u30b9\uff1a");
			messages.put("Name:","");
			messages.put("Email:","\u30e1\u30fc\u30eb\u30a2\u30c9\u30ec\u30b9:");
			messages.put("Cancel","");
			messages.put("Please provide your name and email to install a trial license.", "\u8a66\u7528\u7248\u30e9\u30a4\u30bb\u30f3\u30b9\u3092\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u3059\u308b\u306b\u306f\u3001\u540d\u524d\u3068\u30e1\u30fc\u30eb\u30a2\u30c9\u30ec\u30b9\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
			messages.put("Trial License Activate", "\u8a66\u7528\u7248\u30e9\u30a4\u30bb\u30f3\u30b9\u306e\u6709\u52b9\u5316");
			messages.put("Version {0}",""); 
			messages.put("Name:",""); 
			messages.put("Location:",""); 
			messages.put("Java Version:","");
			messages.put("The Name is required.", "\u540d\u524d\u306f\u5fc5\u9808\u3067\u3059\u3002");
			messages.put("The Email is required.", "\u30e1\u30fc\u30eb\u30a2\u30c9\u30ec\u30b9\u306f\u5fc5\u9808\u3067\u3059\u3002");
			messages.put("Activated trial license failed.", "\u8a66\u7528\u7248\u30e9\u30a4\u30bb\u30f3\u30b9\u306e\u6709\u52b9\u5316\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			messages.put("Activated trial license successfully.", "\u8a66\u7528\u7248\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u6b63\u5e38\u306b\u6709\u52b9\u5316\u3055\u308c\u307e\u3057\u305f\u3002");
			messages.put("Error","");
			messages.put("Tips","");
		}

		@Override
		public String translate( final String language, final String key ) {
			String newValue = key;
			if( language.equalsIgnoreCase( LocalizationRegistry.JAPANESE_LANGUAGE ) ) {
				String value = messages.get( key );
				if( value != null ) {
					newValue = value;
				}
			}
			return newValue;
		}
		
		/**
		 * Every UI string goes through this, with the shared instance and any format arguments for
		 * placeholders such as {0}.
		 */
		public static String translate(String key, Object ... args) {
			return LocalizationRegistry.getLocalizedMessage(instance, key, args);
		}
	}
	
	// Registered for focusOwner changes. When focus moves to a component outside a table that is
	// editing, the pending cell edit is stopped, so the typed value is committed rather than left
	// in the editor.
	class FocusOwnerListener implements PropertyChangeListener {
		private ConnectionDialog dialog;
		public FocusOwnerListener(ConnectionDialog dialog) {
			this.dialog = dialog;
		}
		
		public void propertyChange(PropertyChangeEvent e) {
			Component component = (Component)e.getNewValue();
			if(component == null || isRootOrMultiline(component)) {
				return;
			}
			// stop table editing when focus moves outside the table
			if(dialog.basicTable != null 
					&& !isWithin(component, dialog.basicTable)
					&& dialog.basicTable.isEditing()) {
				basicTable.getCellEditor().stopCellEditing();
			}
			if(dialog.advancedTable != null 
					&& !isWithin(component, dialog.advancedTable)
					&& dialog.advancedTable.isEditing()) {
				advancedTable.getCellEditor().stopCellEditing();
			}
		}
		
		/**
		 * The root pane and a component named MultilineEditor are ignored, so moving focus into
		 * the multiline editor does not end the table edit.
		 */
		private boolean isRootOrMultiline(Component component) {
			return component instanceof JRootPane 
					|| Strings.equalsIgnoreCase(component.getName(), "MultilineEditor");
		}
		
		/**
		 * Walks up the parent chain from the descendant; true when the ancestor is found,
		 * including when both are the same component.
		 */
		private boolean isWithin(Component descendant, Component ancestor) {
			if(descendant == null || ancestor == null) {
				return false;
			}
			Component component = descendant;
            while( component != null ) {
            	if( ancestor == component ) {
            		return true;
            	}
               component = component.getParent();
            }
            return false;
         }
	}
	
	// Styling is applied in updateUI rather than the constructor, so it is restored each time
	// updateComponentTreeUI, called by show, resets the look and feel. The null highlighter hides
	// selections.
	class ReadOnlyTextArea extends JTextArea {
		public ReadOnlyTextArea(String text){
			super(text);
			setRows(3);
		}
		@Override
		public void updateUI() {
			super.updateUI();
			setLineWrap(true);
			setWrapStyleWord(true);
			setHighlighter(null);
			setSelectedTextColor(Color.BLACK);
			setSelectionColor(Color.WHITE);
			setEditable(false);
			setBorder(UIManager.getBorder("Label.border"));
			setFont(UIManager.getFont("Label.font"));
			setBackground(UIManager.getColor("Label.background"));
			setForeground(UIManager.getColor("Label.foreground"));
		}
	}
	// Same approach as ReadOnlyTextArea: the read-only, label-like styling is reapplied whenever
	// the look and feel is updated.
	class ReadOnlyTextField extends JTextField {
		public ReadOnlyTextField(String text){
			super(text);
		}
		@Override
		public void updateUI() {
			super.updateUI();
			setEditable(false);
			setBorder(UIManager.getBorder("Label.border"));
			setFont(UIManager.getFont("Label.font"));
			setBackground(UIManager.getColor("Label.background"));
			setForeground(UIManager.getColor("Label.foreground"));
		}
	}
	
	// Runs its body at most once and only when the configuration enables URL pattern display and
	// supplies a pattern. Placeholder names are collected in order of appearance.
	private void initUrlPattern() {
		if(urlPattern != null) {
			return;
		}
		boolean displayJdbcDbUrlPattern = SalesforceConfigRegistry.settings.getBoolean(ConnectionProperty.DisplayJdbcDbUrlPattern, false);
		if(!displayJdbcDbUrlPattern) {
			return;
		}
		String pattern = SalesforceConfigRegistry.settings.getString(ConnectionProperty.JdbcDbUrlPattern, (String)null);
		if(pattern == null) {
			return;
		}
		// ${name} placeholders are collected and removed from the pattern
		StringBuilder result = new StringBuilder("//");
		
		char c;
		List<String> paramNames = new ArrayList<String>();
		int prev = -1;
		int length = pattern.length();
		for(int i = 0; i < length; i++) {
			c = pattern.charAt(i);
			// A "${" pair starts a placeholder, and prev marks the first character of its name; a
			// '$' not followed by '{' is dropped.
			if(c == '$') {
				if(i + 1 < length && '{' == pattern.charAt(i + 1)) {
					i++;
					prev = i + 1;
				}
				continue;
			} else if(c == '}' && prev > -1) {
				paramNames.add(pattern.substring(prev, i));
				prev = -1;
				result.append("");
			} else if(prev == -1){
				result.append(c);
			}
		}
		result.append(";");
		urlPattern = result.toString();
		urlParamNames = paramNames.toArray(new String[paramNames.size()]);
	}
	
	// The one-element arrays act as output parameters filled by checkLicense. If the check throws,
	// the defaults remain: not licensed, not trial, not beta and -1 days left.
	private void updateLicenseStatus() {
		
		int daysLeft[] = new int[1];
		daysLeft[0] = -1;
		String licenseInfo[] = new String[1];
		licenseInfo[0] = "";
		boolean isBeta[] = new boolean[1];
		isBeta[0] = false;
		boolean isTrial[] = new boolean[1];
		isTrial[0] = false;
		
	    boolean licensed = false;
	    try{
			licensed = LicenseChecker.checkLicense(licenseInfo, isBeta, isTrial, daysLeft);
	    }catch (Exception e){
	    }
	    
	    // Beta status takes precedence over everything else; zero or fewer days left counts as
	    // expired.
	    if(isBeta[0] == true) {
	    	if(daysLeft[0] <= 0) {
	    		licenseStatusField.setText(ConnectionMessages.translate("Limited Beta Version - EXPIRED", daysLeft[0]));
	    	}else {
	    		licenseStatusField.setText(ConnectionMessages.translate("Limited Beta Version - EXPIRING BETA [{0} DAYS LEFT]", daysLeft[0]));
	    	}
	    } else {
	    	if(licensed) {
		    	if (isTrial[0] == true) {
		    		licenseStatusField.setText(ConnectionMessages.translate("Limited Trial Version - EXPIRING TRIAL [{0} DAYS LEFT]", daysLeft[0]));
		    	} else {
		    		licenseStatusField.setText(licenseInfo[0]);
		    	}
		    } else {
		    	if (isTrial[0] == true) {
		    		licenseStatusField.setText(ConnectionMessages.translate("Limited Trial Version - EXPIRED", daysLeft[0]));
		    	} else {
		    		licenseStatusField.setText(licenseInfo[0]);
		    	}
		    }
	    }
	    
	    // A full license hides all activation controls. A trial, licensed or expired, shows buy
	    // and activate but hides the trial button. No license and no trial shows all of them.
	    if(licensed) {
	    	if (isTrial[0] == true) {
	    		buyButton.setVisible(true);
	    		licenseLabel.setVisible(true);
	    		productKeyField.setVisible(true);
	    		activateButton.setVisible(true);
	    		activateTrialButton.setVisible(false);
	    	} else {
	    		buyButton.setVisible(false);
	    		licenseLabel.setVisible(false);
	    		productKeyField.setVisible(false);
	    		activateButton.setVisible(false);
	    		activateTrialButton.setVisible(false);
	    	}
	    } else {
	    	if (isTrial[0] == true) {
	    		buyButton.setVisible(true);
	    		licenseLabel.setVisible(true);
	    		productKeyField.setVisible(true);
	    		activateButton.setVisible(true);
	    		activateTrialButton.setVisible(false);
	    	} else {
	    		buyButton.setVisible(true);
	    		licenseLabel.setVisible(true);
	    		productKeyField.setVisible(true);
	    		activateButton.setVisible(true);
	    		activateTrialButton.setVisible(true);
	    	}
	    }
	}
	
	private void addFocusListener() {
		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Registered on the current global focus manager, so the listener stays active for the
		// life of the process.
		focusManager.addPropertyChangeListener("focusOwner", new FocusOwnerListener(this));
	}
	
	// Takes the name of the current directory, replaces underscores with backslashes and joins it
	// to the grandparent directory; from /a/b/c_d it joins /a with c\d. Any failure, such as a
	// directory with no grandparent, prints a message and returns an empty string.
	public static String getWorkingDir() {
		String folder = "";
		try {
			Path p = Paths.get("").toAbsolutePath();
			String driverName = p.getFileName().toString();
			driverName = Strings.replace(driverName, "_", "\\");
			folder = Strings.combinePath(p.getParent().getParent().toString(), driverName);
		} catch (Exception e) {
			System.out.println("Get WorkingDir error: " + e.getMessage());
		}
		return folder;
	}
	
	// Loads from the working-directory folder or the class path, depending on useLocalResources;
	// every exception and error is swallowed and null is returned.
	public static ImageIcon loadIcon(String fileName) {
		ImageIcon icon = null;
		try{
			if( useLocalResources ) {
				String workingDir = getWorkingDir();
				String filePath = Strings.combinePath(workingDir, fileName);
				icon = new ImageIcon(filePath);
			} else {
				icon = new ImageIcon(Strings.getResource( fileName ));
			}
		} catch(Exception e) {
		} catch(Throwable e) {
		}
		return icon;
    }
}
