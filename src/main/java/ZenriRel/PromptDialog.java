package ZenriRel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Asks for a catalog and a procedure name and hands them to the listener; closes when the run succeeded.
@SuppressWarnings("serial")
public class PromptDialog extends JDialog {
	private final JTextField catalogField = new JTextField(24);
	private final JTextField nameField = new JTextField(24);
	private PromptListener listener;

	public PromptDialog(JFrame owner) {
		super(owner, "Run Procedure", true);
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		fields.add(new JLabel("Catalog:"));
		fields.add(catalogField);
		fields.add(new JLabel("Name:"));
		fields.add(nameField);

		JButton ok = new JButton("OK");
		ok.addActionListener(e -> submit());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
	}

	public void setListener(PromptListener listener) {
		this.listener = listener;
	}

	public void showDialog() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private void submit() {
		String name = nameField.getText().trim();
		if (name.isEmpty()) {
			JOptionPane.showMessageDialog(this, "The name is required.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		PromptEvent event = new PromptEvent(catalogField.getText().trim(), name);
		if (listener != null) {
			listener.onSubmit(event);
		}
		if (event.isSuccess()) {
			dispose();
		} else {
			JOptionPane.showMessageDialog(this, event.getError(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
