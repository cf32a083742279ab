package ZenriRel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// Lets the user pick a stored procedure, enter parameter names and values, and run it through the listener.
@SuppressWarnings("serial")
public class ProfilePickerDialog extends JDialog {
	private final DefaultComboBoxModel<String> procedures = new DefaultComboBoxModel<String>();
	private final Map<String, ProcedureInfo> infos = new LinkedHashMap<String, ProcedureInfo>();
	private final JLabel descriptionLabel = new JLabel(" ");
	private final DefaultTableModel parameters = new DefaultTableModel(new Object[] { "Parameter", "Value" }, 0);
	private final JTable parameterTable = new JTable(parameters);
	private ProfileSelectionListener listener;

	public ProfilePickerDialog(JFrame owner) {
		super(owner, "Execute Stored Procedure", true);
		JComboBox<String> box = new JComboBox<String>(procedures);
		box.addActionListener(e -> describe((String) box.getSelectedItem()));

		JPanel top = new JPanel(new BorderLayout(4, 4));
		top.add(new JLabel("Procedure:"), BorderLayout.WEST);
		top.add(box, BorderLayout.CENTER);
		top.add(descriptionLabel, BorderLayout.SOUTH);

		JButton addParameter = new JButton("Add Parameter");
		addParameter.addActionListener(e -> parameters.addRow(new Object[] { "", "" }));
		JButton removeParameter = new JButton("Remove Parameter");
		removeParameter.addActionListener(e -> {
			int row = parameterTable.getSelectedRow();
			if (row > -1) {
				parameters.removeRow(row);
			}
		});
		JButton execute = new JButton("Execute");
		execute.addActionListener(e -> execute((String) box.getSelectedItem()));
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(addParameter);
		buttons.add(removeParameter);
		buttons.add(execute);
		buttons.add(close);

		JScrollPane scroll = new JScrollPane(parameterTable);
		scroll.setPreferredSize(new Dimension(420, 160));
		JPanel content = new JPanel(new BorderLayout(4, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		content.add(top, BorderLayout.NORTH);
		content.add(scroll, BorderLayout.CENTER);
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void setListener(ProfileSelectionListener listener) {
		this.listener = listener;
	}

	public void addProcedure(ProcedureInfo info) {
		String name = Strings.isNullOrEmpty(info.getCatalogName()) ? info.getName() : info.getCatalogName() + "." + info.getName();
		infos.put(name, info);
		procedures.addElement(name);
	}

	public void showDialog() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private void describe(String name) {
		ProcedureInfo info = name == null ? null : infos.get(name);
		String description = info == null ? null : info.getValue("Description");
		descriptionLabel.setText(Strings.isNullOrEmpty(description) ? " " : "<html>" + Strings.escapeHtml(description) + "</html>");
	}

	private void execute(String name) {
		if (name == null || listener == null) {
			return;
		}
		if (parameterTable.isEditing()) {
			parameterTable.getCellEditor().stopCellEditing();
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (int i = 0; i < parameters.getRowCount(); i++) {
			Object parameter = parameters.getValueAt(i, 0);
			if (parameter != null && !parameter.toString().trim().isEmpty()) {
				Object value = parameters.getValueAt(i, 1);
				values.put(parameter.toString().trim(), value == null ? null : value.toString());
			}
		}
		SelectionEvent event = new SelectionEvent(name, values);
		listener.onExecute(event);
		if (event.isSuccess()) {
			JOptionPane.showMessageDialog(this, "The procedure " + name + " ran successfully.");
		} else {
			JOptionPane.showMessageDialog(this, event.getError(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
