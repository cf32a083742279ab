package ZenriRel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Asks for the name and email to install a trial licence and hands them to the listener; closes when the installation did not fail.
@SuppressWarnings("serial")
public class TrialDialog extends JDialog {
	private final JTextField nameField = new JTextField(24);
	private final JTextField emailField = new JTextField(24);
	private final JLabel statusLabel = new JLabel(" ");
	private Consumer<TrialRequest> listener;

	public TrialDialog(JFrame owner) {
		super(owner, ConnectionDialog.ConnectionMessages.translate("Trial License Activate"), true);
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel(ConnectionDialog.ConnectionMessages.translate("Name:")));
		fields.add(nameField);
		fields.add(new JLabel(ConnectionDialog.ConnectionMessages.translate("Email:")));
		fields.add(emailField);

		JPanel center = new JPanel(new BorderLayout(4, 8));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		center.add(new JLabel(ConnectionDialog.ConnectionMessages.translate("Please provide your name and email to install a trial license.")), BorderLayout.NORTH);
		center.add(fields, BorderLayout.CENTER);
		center.add(statusLabel, BorderLayout.SOUTH);

		JButton activate = new JButton(ConnectionDialog.ConnectionMessages.translate("Activate Trial"));
		activate.addActionListener(e -> submit());
		JButton cancel = new JButton(ConnectionDialog.ConnectionMessages.translate("Cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(activate);
		buttons.add(cancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(activate);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setListener(Consumer<TrialRequest> listener) {
		this.listener = listener;
	}

	private void submit() {
		String name = nameField.getText().trim();
		String email = emailField.getText().trim();
		String missing = name.isEmpty() ? "The Name is required." : email.isEmpty() ? "The Email is required." : null;
		if (missing != null) {
			JOptionPane.showMessageDialog(this, ConnectionDialog.ConnectionMessages.translate(missing),
					ConnectionDialog.ConnectionMessages.translate("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		TrialRequest request = new TrialRequest(name, email);
		if (listener != null) {
			listener.accept(request);
		}
		if (request.isFailed()) {
			statusLabel.setText(ConnectionDialog.ConnectionMessages.translate("Activated trial license failed."));
			return;
		}
		JOptionPane.showMessageDialog(this, ConnectionDialog.ConnectionMessages.translate("Activated trial license successfully."),
				ConnectionDialog.ConnectionMessages.translate("Tips"), JOptionPane.INFORMATION_MESSAGE);
		dispose();
	}
}
