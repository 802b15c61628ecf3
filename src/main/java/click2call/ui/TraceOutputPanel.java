/*
 * A trace panel for the call log: a read-only text area above a row with a "Trace" check box and a
 * "Clear" button. append writes one line to the area, optionally stamped with the time, and does
 * so only while state is on. One TraceAction serves both controls and tells them apart by command
 * string: the check box sets state and the button empties the area.
 */
package click2call.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A read-only trace, with a "Trace" check box that turns it on and off and a "Clear" button.
 */
public class TraceOutputPanel extends JPanel implements TraceOutputUi {

	private static final long serialVersionUID = 1L;
	private JTextArea textArea;
	/**
	 * State starts true because the check box is created already selected, so the two agree from
	 * the start.
	 */
	private boolean state = true;

	public TraceOutputPanel() {
		setLayout(new BorderLayout());
		textArea = new JTextArea(6, 40);
		textArea.setEditable(false);
		add(new JScrollPane(textArea), "Center");

		JPanel jp1 = new JPanel();
		jp1.setLayout(new FlowLayout());
		jp1.setBackground(Color.white);
		TraceAction traceAction = new TraceAction();

		JCheckBox jc = new JCheckBox("Trace", true);
		jc.setActionCommand("trace");
		jc.addActionListener(traceAction);
		jc.setBackground(Color.white);
		jp1.add(jc);

		JButton jb = new JButton("Clear");
		jb.setActionCommand("clear");
		jb.addActionListener(traceAction);
		jp1.add(jb);
		add(jp1, "South");
	}

	public void append(boolean addTimestamp, String text) {
		// While tracing is off, text is dropped, not held back, so turning the trace on again does
		// not bring those lines back.
		if (!state)
			return;
		if (addTimestamp)
			text = new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + text;
		textArea.append(text + "\n");
	}

	public void append(String text) {
		append(false, text);
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void clear() {
		textArea.setText("");
	}

	class TraceAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			String command = event.getActionCommand();
			// Only the check box carries the "trace" command, so this cast holds.
			if (command.equals("trace"))
				setState(((JCheckBox) event.getSource()).isSelected());
			else if (command.equals("clear"))
				clear();
		}
	}
}
