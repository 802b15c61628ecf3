/*
 * Builds a window with a call table, a trace panel and two buttons whose action commands go to the
 * given listener, and talks to the call server through HTTP GET requests. call adds one row for
 * each attempt and keeps the server's first reply line as the current call id. sendDTMF needs that
 * id, so it works only after a call the server accepted. Each request and its reply or error is
 * written to the trace, and failures are also shown in a modal error dialog.
 */
package calllog;

import click2call.TableConstants;
import click2call.ui.TraceOutputPanel;
import click2call.ui.TraceOutputUi;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The program's main window: one row for each call placed, and the current call, the last one
 * the call server accepted, on which DTMF digits are sent.
 */
public class CallLog extends JFrame implements TableConstants {

	private static final long serialVersionUID = 1L;
	private static final Color BUTTON_BKGD_COLOR = new Color(80, 90, 170);
	private DefaultTableModel tableModel;
	private String serverUrl;
	private String currentCallId;
	private TraceOutputUi trace;

	public CallLog(ActionListener actionListener, String serverUrl) {
		super("Call Log");
		this.serverUrl = serverUrl;
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		Container contentpane = this.getContentPane();
		contentpane.setLayout(new BorderLayout());

		// This order must match CallLogTableConstants.
		String[] tableHeader = {"Name", "Phone Number", "Time", "Status"};
		JTable table = new JTable();
		table.getTableHeader().setBackground(Color.WHITE);
		table.getTableHeader().setFont(
				new Font(table.getTableHeader().getFont().getName(), Font.BOLD,10));
		table.setGridColor(BUTTON_BKGD_COLOR);
		// The model starts with no rows and takes its column names from tableHeader.
		tableModel = new DefaultTableModel(tableHeader, 0);
		table.getTableHeader().setReorderingAllowed(false);
		table.setModel(tableModel);
		JScrollPane jsp = new JScrollPane(table);
		jsp.getViewport().setBackground(Color.WHITE);

		JPanel jp1 = new JPanel();
		jp1.setLayout(new FlowLayout());
		jp1.setBackground(Color.white);

		JButton jb = new JButton("Directory");
		// The shared listener tells the two buttons apart only by these action commands.
		jb.setActionCommand("LOGdirectory");
		jb.addActionListener(actionListener);
		jb.setBackground(BUTTON_BKGD_COLOR);
		jb.setForeground(Color.WHITE);
		jp1.add(jb);

		jb = new JButton("Send DTMF");
		jb.setActionCommand("LOGdtmf");
		jb.addActionListener(actionListener);
		jb.setBackground(BUTTON_BKGD_COLOR);
		jb.setForeground(Color.WHITE);
		jp1.add(jb);

		// The trace stands under the table.
		TraceOutputPanel tracePanel = new TraceOutputPanel();
		trace = tracePanel;
		JPanel jp2 = new JPanel();
		jp2.setLayout(new BorderLayout());
		jp2.add(jsp,"Center");
		jp2.add(tracePanel,"South");

		contentpane.add(jp2,"Center");
		contentpane.add(jp1,"South");
		this.setSize(600, 450);
	}

	/**
	 * Asks the call server to call the number. The call it accepts becomes the current call.
	 */
	public void call(String name, String number) {
		// Both branches below set the status, so every attempt, failed or not, gets a full row.
		String[] row = new String[CallLogTableConstants.TABLE_COLUMN_COUNT];
		row[CallLogTableConstants.NAME_COLUMN_INDEX] = name;
		row[CallLogTableConstants.NUMBER_COLUMN_INDEX] = number;
		row[CallLogTableConstants.TIME_COLUMN_INDEX] =
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			// If request throws, currentCallId keeps the id of the previous accepted call. If the
			// reply has an empty body, currentCallId becomes null.
			currentCallId = request("call?number=" + encode(number));
			row[CallLogTableConstants.STATUS_COLUMN_INDEX] = "Calling";
		} catch (IOException e) {
			row[CallLogTableConstants.STATUS_COLUMN_INDEX] = "Failed";
			showError("The call to " + number + " failed: " + e.getMessage());
		}
		// The error dialog is modal, so a failed row appears only after the user closes it.
		tableModel.addRow(row);
	}

	/**
	 * Sends the digits on the current call.
	 */
	public void sendDTMF(String dtmf) {
		// currentCallId stays null until some call succeeds.
		if (currentCallId == null) {
			showError("There is no current call to send DTMF on.");
			return;
		}
		try {
			// Encoding keeps '#' as %23; a raw '#' would start a URL fragment and cut off the
			// digits. The reply is not used.
			request("dtmf?call=" + encode(currentCallId) + "&digits=" + encode(dtmf));
		} catch (IOException e) {
			showError("Sending DTMF " + dtmf + " failed: " + e.getMessage());
		}
	}

	// Returns the first line of the server's reply; a status other than 200 is an IOException.
	// The trace gets the request and the reply or the error.
	private String request(String query) throws IOException {
		trace.append(true, "request " + serverUrl + query);
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + query).openConnection();
		try {
			// getResponseCode sends the request, so a connection failure surfaces here as an
			// IOException.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("the call server answered " + status);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			// Only the first line is read. A body with no lines gives null.
			String reply = reader.readLine();
			trace.append(true, "reply " + reply);
			return reply;
		} catch (IOException e) {
			trace.append(true, "error " + e.getMessage());
			throw e;
		} finally {
			// Runs after both the return and the rethrow, so the connection is released either
			// way.
			connection.disconnect();
		}
	}

	/**
	 * A space becomes '+': "555 1234" is sent as "555+1234".
	 */
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private void showError(String msg) {
		JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
