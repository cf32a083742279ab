package ZenriRel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

// The Data Model tab: a tree of the connection's schemas, tables and columns, a preview of a table's rows, and buttons to run stored procedures.
@SuppressWarnings("serial")
public class DataModelPanel extends JPanel {
	public static class Capabilities {
		public String[] features = new String[0];
		public boolean procedureEnabled;
		public boolean promptEnabled;
	}

	private static final String LOADING = "Loading...";

	public final Capabilities capabilities = new Capabilities();

	private ConnectionStringProvider provider;
	private boolean loaded;
	private String focusCatalog;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Tables");
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);
	private final JTextArea queryArea = new JTextArea(3, 40);
	private final JSpinner maxRows = new JSpinner(new SpinnerNumberModel(100, 1, 100000, 10));
	private final DefaultTableModel grid = new DefaultTableModel();
	private final JLabel statusLabel = new JLabel(" ");
	private final JButton procedureButton = new JButton("Stored Procedures...");
	private final JButton promptButton = new JButton("Run Procedure...");

	public DataModelPanel() {
		super(new BorderLayout());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			@Override
			public void treeWillExpand(TreeExpansionEvent event) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
				if (node.getUserObject() instanceof TableRequest && isPending(node)) {
					loadColumns(node);
				}
			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});
		tree.addTreeSelectionListener(e -> selected(e.getPath()));

		JButton runButton = new JButton("Run");
		runButton.addActionListener(e -> runQuery());
		JButton refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(e -> {
			reset();
			refresh();
		});
		procedureButton.addActionListener(e -> provider.showProcedureDialog(new ReloadCallback()));
		promptButton.addActionListener(e -> provider.showPromptDialog(new ReloadCallback()));

		JPanel queryButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		queryButtons.add(new JLabel("Max rows:"));
		queryButtons.add(maxRows);
		queryButtons.add(runButton);
		JPanel queryPanel = new JPanel(new BorderLayout());
		queryPanel.add(new JScrollPane(queryArea), BorderLayout.CENTER);
		queryPanel.add(queryButtons, BorderLayout.SOUTH);

		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.add(queryPanel, BorderLayout.NORTH);
		JTable gridTable = new JTable(grid);
		gridTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		previewPanel.add(new JScrollPane(gridTable), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), previewPanel);
		split.setDividerLocation(220);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(refreshButton);
		buttons.add(procedureButton);
		buttons.add(promptButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(buttons, BorderLayout.NORTH);
		south.add(statusLabel, BorderLayout.SOUTH);

		add(split, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	public void setProvider(ConnectionStringProvider provider) {
		this.provider = provider;
	}

	public void reset() {
		loaded = false;
		root.removeAllChildren();
		treeModel.reload();
		grid.setDataVector(new Object[0][0], new Object[0]);
		queryArea.setText("");
		statusLabel.setText(" ");
	}

	public void refresh() {
		procedureButton.setEnabled(capabilities.procedureEnabled);
		promptButton.setEnabled(capabilities.promptEnabled);
		if (loaded || provider == null) {
			return;
		}
		loaded = true;
		final boolean bySchema = Strings.contains(capabilities.features, "Schemas", true);
		statusLabel.setText(LOADING);
		new SwingWorker<Void, Void>() {
			private final CatalogCallback schemas = new CatalogCallback();
			private final CatalogCallback tables = new CatalogCallback();

			@Override
			protected Void doInBackground() {
				if (bySchema) {
					provider.requestSchemas(schemas);
				}
				provider.requestTables(tables);
				return null;
			}

			@Override
			protected void done() {
				showTables(bySchema ? schemas : null, tables);
			}
		}.execute();
	}

	private void showTables(CatalogCallback schemas, CatalogCallback tables) {
		root.removeAllChildren();
		Map<String, DefaultMutableTreeNode> schemaNodes = new HashMap<String, DefaultMutableTreeNode>();
		if (schemas != null && schemas.getError() == null) {
			for (Object item : schemas.getResult()) {
				SchemaRequest schema = (SchemaRequest) item;
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(schema);
				schemaNodes.put(schemaKey(schema.getCatalog(), schema.getSchema()), node);
				root.add(node);
			}
		}
		for (Object item : tables.getResult()) {
			TableRequest table = (TableRequest) item;
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(table);
			node.add(new DefaultMutableTreeNode(LOADING));
			DefaultMutableTreeNode parent = schemaNodes.get(schemaKey(table.getCatalog(), table.getSchema()));
			(parent == null ? root : parent).add(node);
		}
		treeModel.reload();
		for (int i = 0; i < root.getChildCount(); i++) {
			Object item = ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject();
			if (item instanceof SchemaRequest && !Strings.isNullOrEmpty(focusCatalog) && Strings.equalsIgnoreCase(focusCatalog, ((SchemaRequest) item).getCatalog())) {
				tree.expandPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(i)).getPath()));
			}
		}
		focusCatalog = null;
		statusLabel.setText(tables.getError() != null ? tables.getError() : tables.getResult().size() + " tables");
	}

	private static String schemaKey(String catalog, String schema) {
		return catalog + "\u0000" + schema;
	}

	private static boolean isPending(DefaultMutableTreeNode node) {
		return node.getChildCount() == 1 && LOADING.equals(((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject());
	}

	private void loadColumns(final DefaultMutableTreeNode node) {
		final TableRequest table = (TableRequest) node.getUserObject();
		Object parent = ((DefaultMutableTreeNode) node.getParent()).getUserObject();
		final SchemaRequest inSchema = parent instanceof SchemaRequest
				? new SchemaRequest(((SchemaRequest) parent).getCatalog(), ((SchemaRequest) parent).getSchema(), table.getTable()) : null;
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				if (inSchema != null) {
					provider.requestColumns(inSchema);
				} else {
					provider.requestColumns(table);
				}
				return null;
			}

			@Override
			protected void done() {
				String error = inSchema != null ? inSchema.getError() : table.getError();
				List columns = inSchema != null ? inSchema.getResult() : table.getResult();
				node.removeAllChildren();
				if (error != null) {
					statusLabel.setText(error);
				} else {
					for (Object item : columns) {
						ColumnInfo column = (ColumnInfo) item;
						node.add(new DefaultMutableTreeNode(column.getName() + " (" + column.getType() + ")"));
					}
				}
				treeModel.nodeStructureChanged(node);
			}
		}.execute();
	}

	private void selected(TreePath path) {
		if (path == null) {
			return;
		}
		Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (item instanceof TableRequest) {
			TableRequest table = (TableRequest) item;
			statusLabel.setText(Strings.isNullOrEmpty(table.getDescription()) ? table.getTable() + " (" + table.getType() + ")" : table.getDescription());
			queryArea.setText(provider.buildSelectQuery(table));
			runQuery();
		}
	}

	private void runQuery() {
		final String query = queryArea.getText().trim();
		if (query.isEmpty() || provider == null) {
			return;
		}
		final QueryRequest request = new QueryRequest(query, (Integer) maxRows.getValue());
		statusLabel.setText(LOADING);
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				provider.executeQuery(request);
				return null;
			}

			@Override
			protected void done() {
				showRows(request);
			}
		}.execute();
	}

	private void showRows(QueryRequest request) {
		List<String> names = new ArrayList<String>();
		for (Object column : request.getColumns()) {
			names.add(((ColumnInfo) column).getName());
		}
		Object[][] values = new Object[request.getRows().size()][];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((DataRow) request.getRows().get(i)).getValues();
		}
		grid.setDataVector(values, names.toArray());
		statusLabel.setText(request.getError() != null ? request.getError() : values.length + " rows");
	}

	private final class ReloadCallback implements ProfileCallback {
		@Override
		public void setSuccess(boolean success) {
			if (success) {
				reset();
				refresh();
			}
		}

		@Override
		public void setError(String error) {
			statusLabel.setText(error);
		}

		@Override
		public void setResult(String catalog) {
			focusCatalog = catalog;
		}
	}
}
