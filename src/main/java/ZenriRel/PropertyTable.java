package ZenriRel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

// A two-column table of connection properties: category headings, masked sensitive values, choice lists for enumerations and a text box for multi-line values; edits go to the edit listener, the selected row's description to the change source.
@SuppressWarnings("serial")
public class PropertyTable extends JTable {
	private static final Color HEADING_BACKGROUND = new Color(225, 225, 225);
	private static final Color PLACEHOLDER_FOREGROUND = new Color(150, 150, 150);

	private PropertyEditListener editListener;
	private PropertyChangeSource changeSource;

	public void initialize() {
		setRowHeight(22);
		setFillsViewportHeight(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
		getColumnModel().getColumn(0).setPreferredWidth(200);
		getColumnModel().getColumn(1).setPreferredWidth(300);
		getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				describeRow(getSelectedRow());
			}
		});
	}

	public void setEditListener(PropertyEditListener editListener) {
		this.editListener = editListener;
	}

	public void setChangeSource(PropertyChangeSource changeSource) {
		this.changeSource = changeSource;
	}

	public void setValue(int row, Object value) {
		propertyModel().setValue(row, value);
	}

	public void selectRow(int row) {
		if (row < 0 || row >= getRowCount()) {
			return;
		}
		setRowSelectionInterval(row, row);
		scrollRectToVisible(getCellRect(row, 0, true));
	}

	private PropertyTableModel propertyModel() {
		return (PropertyTableModel) getModel();
	}

	private void describeRow(int row) {
		if (changeSource == null || row < 0 || !(getModel() instanceof PropertyTableModel)) {
			return;
		}
		PropertyTableModel model = propertyModel();
		if (model.isHeading(row)) {
			changeSource.showDescription(true, model.getCategory(row));
		} else {
			changeSource.showDescription(false, model.getPropertyName(row));
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Object old = getValueAt(row, column);
		super.setValueAt(value, row, column);
		String text = value == null ? "" : value.toString();
		if (editListener != null && getModel() instanceof PropertyTableModel
				&& !Strings.areEqual(old == null ? "" : old.toString(), text)) {
			editListener.onValueChanged(propertyModel().getPropertyName(row), text);
		}
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (!(getModel() instanceof PropertyTableModel)) {
			return super.getCellRenderer(row, column);
		}
		return new PropertyRenderer();
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		if (!(getModel() instanceof PropertyTableModel) || column != 1) {
			return super.getCellEditor(row, column);
		}
		PropertyTableModel model = propertyModel();
		if (model.isSensitive(row)) {
			return new DefaultCellEditor(new JPasswordField());
		}
		if (model.isEnum(row) || isBoolean(model.getType(row))) {
			JComboBox<String> box = new JComboBox<String>();
			boolean bool = isBoolean(model.getType(row));
			if (bool) {
				box.addItem("True");
				box.addItem("False");
			}
			for (String value : model.getEnumValues(row)) {
				box.addItem(value);
			}
			Object current = model.getValueAt(row, 1);
			if (current != null && !current.toString().isEmpty() && !(bool && isBooleanText(current.toString()))
					&& ((DefaultComboBoxModel<String>) box.getModel()).getIndexOf(current.toString()) < 0) {
				box.addItem(current.toString());
			}
			box.setEditable(!bool);
			return new DefaultCellEditor(box);
		}
		if (model.isMultiLine(row)) {
			return new MultiLineEditor(model.getValueAt(row, 0) == null ? "" : model.getValueAt(row, 0).toString().trim());
		}
		return new DefaultCellEditor(new JTextField());
	}

	private static boolean isBoolean(String type) {
		return Strings.equalsIgnoreCase("Boolean", type) || Strings.equalsIgnoreCase("bool", type);
	}

	private static boolean isBooleanText(String value) {
		return Strings.equalsIgnoreCase("True", value) || Strings.equalsIgnoreCase("False", value);
	}

	private final class PropertyRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			PropertyTableModel model = propertyModel();
			String text = value == null ? "" : value.toString();
			boolean placeholder = false;
			if (column == 1 && !model.isHeading(row)) {
				if (text.isEmpty() && !Strings.isNullOrEmpty(model.getPlaceholder(row))) {
					text = model.getPlaceholder(row);
					placeholder = true;
				} else if (model.isSensitive(row)) {
					text = text.replaceAll(".", "*");
				}
			}
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
			Font font = table.getFont();
			if (model.isHeading(row)) {
				label.setFont(font.deriveFont(Font.BOLD));
				if (!isSelected) {
					label.setBackground(HEADING_BACKGROUND);
				}
			} else {
				label.setFont(placeholder ? font.deriveFont(Font.ITALIC) : font);
				if (!isSelected) {
					label.setBackground(table.getBackground());
					label.setForeground(placeholder ? PLACEHOLDER_FOREGROUND : table.getForeground());
				}
			}
			return label;
		}
	}

	private final class MultiLineEditor extends AbstractCellEditor implements TableCellEditor {
		private final JTextField field = new JTextField();
		private final JPanel panel = new JPanel(new BorderLayout());

		MultiLineEditor(String title) {
			JButton more = new JButton("...");
			more.setPreferredSize(new Dimension(24, 20));
			more.addActionListener(e -> {
				JTextArea area = new JTextArea(field.getText(), 8, 40);
				area.setName("MultilineEditor");
				area.setLineWrap(true);
				int answer = JOptionPane.showConfirmDialog(PropertyTable.this, new JScrollPane(area), title,
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (answer == JOptionPane.OK_OPTION) {
					field.setText(area.getText());
					stopCellEditing();
				}
			});
			panel.add(field, BorderLayout.CENTER);
			panel.add(more, BorderLayout.EAST);
		}

		@Override
		public Object getCellEditorValue() {
			return field.getText();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			field.setText(value == null ? "" : value.toString());
			return panel;
		}
	}
}
