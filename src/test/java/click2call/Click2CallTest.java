/*
 * Runs the whole program against the stub call server, which is started once as a separate Java
 * process on a free port. A reader thread collects the server's output lines into a queue, and
 * serverSays consumes them to confirm what reached the server. Each test starts a fresh Click2Call
 * from a temporary settings file and disposes of every window afterwards. The helpers find
 * components by walking the component tree, press buttons later on the event thread so that modal
 * dialogs block that thread and not the test, and poll until windows or conditions appear.
 */
package click2call;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import calllog.DTMFDialog;

/**
 * Drives the program as Click2Call starts it, against the call server stand-in in stubs/.
 */
class Click2CallTest {

	private static Process callServer;
	/**
	 * This queue is filled by the reader thread and drained by serverSays. A line, once taken, is
	 * gone for every later check, including the lines skipped before a match.
	 */
	private static final BlockingQueue<String> serverOutput = new LinkedBlockingQueue<>();
	private static File settings;
	private Click2Call app;
	private JTable directoryTable;
	private JTable callTable;

	@BeforeAll
	static void startCallServer() throws Exception {
		int port;
		// Port 0 makes the system choose a free port, which is then passed to the server process.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs the stub as a single-file source program, resolved from the working directory.
		// Merging stderr into stdout puts any server errors into the queue as well.
		callServer = new ProcessBuilder(java, "stubs/CallServer.java", String.valueOf(port))
				.redirectErrorStream(true).start();
		// Draining the output keeps the server from stalling on a full pipe. The thread is a
		// daemon so that it does not keep the JVM alive.
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(callServer.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;)
					serverOutput.add(line);
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Waiting for the startup line ensures the server is listening before any test sends a
		// request.
		serverSays("call server stand-in on port .*");
		settings = File.createTempFile("click2call", ".properties");
		settings.deleteOnExit();
		// directory.csv is read relative to the working directory, and the tests expect it to hold
		// Bob Smith, Alice Smith and Carol Jones.
		Files.writeString(settings.toPath(),
				"server=http://localhost:" + port + "/\ndirectory=directory.csv\n");
	}

	@AfterAll
	static void stopCallServer() {
		callServer.destroy();
	}

	@BeforeEach
	void start() throws Exception {
		app = Click2Call.start(settings.getPath());
		directoryTable = all(app.directory, JTable.class).get(0);
		callTable = all(app.callLog, JTable.class).get(0);
	}

	@AfterEach
	void close() {
		// This also disposes of dialogs left open, so await in the next test cannot return a
		// window from this one.
		for (Window window : Window.getWindows())
			window.dispose();
	}

	@Test
	void lookupFindsEveryoneWithTheName() throws Exception {
		lookup("SMITH");
		// The lookup runs later on the event thread, so the test polls for its rows.
		waitFor(() -> directoryTable.getRowCount() == 2);
		assertEquals("[Bob Smith, Alice Smith]",
				List.of(directoryTable.getValueAt(0, 0), directoryTable.getValueAt(1, 0)).toString());
		assertEquals("alice.smith@example.com", directoryTable.getValueAt(1, 2));

		lookup("  ");
		// A name made only of spaces counts as no name and brings up an error.
		assertEquals(JOptionPane.ERROR_MESSAGE, answer(null).getMessageType());
		lookup("Nobody");
		JOptionPane notFound = answer(null);
		assertEquals(JOptionPane.INFORMATION_MESSAGE, notFound.getMessageType());
		assertTrue(notFound.getMessage().toString().contains("Nobody"));
		// Lookups that fail leave the earlier result in the table.
		assertEquals(2, directoryTable.getRowCount());
	}

	@Test
	void callDialsTheSelectedNumber() throws Exception {
		lookup("carol");
		waitFor(() -> directoryTable.getRowCount() == 1);
		press(app.directory, "DIRcall");
		// With no row selected, only a message appears and nothing is logged.
		assertTrue(answer(null).getMessage().toString().contains("select a table row"));
		assertEquals(0, callTable.getRowCount());

		SwingUtilities.invokeAndWait(() -> directoryTable.setRowSelectionInterval(0, 0));
		press(app.directory, "DIRcall");
		answer(null);
		serverSays("call \\d+ to 442079460958");
		waitFor(() -> callTable.getRowCount() == 1);
		assertEquals("Carol Jones", callTable.getValueAt(0, 0));
		assertEquals("442079460958", callTable.getValueAt(0, 1));
		assertEquals("Calling", callTable.getValueAt(0, 3));

		press(app.directory, "DIRcall");
		// The next dialog is given "44 20 CALL" as its input. Click2Call strips this to
		// "4420CALL", which the server rejects with status 400, so the error names 400 and the new
		// row is marked "Failed".
		answer("44 20 CALL");
		assertTrue(answer(null).getMessage().toString().contains("400"));
		assertEquals("Failed", callTable.getValueAt(1, 3));
	}

	@Test
	void deleteRemovesTheSelectedRowsAndDeleteAllTheRest() throws Exception {
		lookup("smith");
		waitFor(() -> directoryTable.getRowCount() == 2);
		press(app.directory, "DIRdelete");
		assertTrue(answer(null).getMessage().toString().contains("select a table row"));
		assertEquals(2, directoryTable.getRowCount());

		SwingUtilities.invokeAndWait(() -> directoryTable.setRowSelectionInterval(0, 0));
		press(app.directory, "DIRdelete");
		waitFor(() -> directoryTable.getRowCount() == 1);
		assertEquals("Alice Smith", directoryTable.getValueAt(0, 0));
		press(app.directory, "DIRdeleteall");
		waitFor(() -> directoryTable.getRowCount() == 0);
	}

	@Test
	void dtmfGoesOnTheCurrentCall() throws Exception {
		sendDTMF("5");
		assertTrue(answer(null).getMessage().toString().contains("no current call"));

		SwingUtilities.invokeAndWait(() -> app.callLog.call("Test", "15550199"));
		// Group 1 is the call id the server assigned, which later DTMF lines must name.
		String callId = serverSays("call (\\d+) to 15550199").group(1);
		sendDTMF("12#*");
		serverSays("dtmf 12#\\* on call " + callId);

		press(app.callLog, "LOGdtmf");
		DTMFDialog dialog = await(DTMFDialog.class);
		assertEquals("12#*", all(dialog, TextField.class).get(0).getText());
		// The reopened dialog still holds the last digits sent. Its second button dismisses it.
		click(all(dialog, Button.class).get(1));
		waitFor(() -> !dialog.isShowing());

		// A dialog built with the parent alone sends on its current call too.
		SwingUtilities.invokeAndWait(() -> new DTMFDialog(app.callLog).setVisible(true));
		DTMFDialog alone = await(DTMFDialog.class);
		all(alone, TextField.class).get(0).setText("7");
		click(all(alone, Button.class).get(0));
		serverSays("dtmf 7 on call " + callId);
		// This dialog is expected to be disposed, not just hidden, once it has sent.
		waitFor(() -> !alone.isDisplayable());
	}

	@Test
	void traceShowsTheRequestsAndRepliesUntilTurnedOff() throws Exception {
		JTextArea trace = all(app.callLog, JTextArea.class).get(0);
		SwingUtilities.invokeAndWait(() -> app.callLog.call("Test", "15550123"));
		String callId = serverSays("call (\\d+) to 15550123").group(1);
		sendDTMF("9");
		serverSays("dtmf 9 on call " + callId);
		String time = "\\d\\d:\\d\\d:\\d\\d ";
		// Expects exactly four timestamped lines: each request URL, then the server's first reply
		// line, which is the call id and then "sent".
		assertTrue(trace.getText().matches(time + "request http://localhost:\\d+/call\\?number=15550123\n"
				+ time + "reply " + callId + "\n"
				+ time + "request http://localhost:\\d+/dtmf\\?call=" + callId + "&digits=9\n"
				+ time + "reply sent\n"), trace.getText());

		String before = trace.getText();
		// The check box starts selected, so this press turns the trace off. The DTMF still reaches
		// the server, but the text stays the same.
		press(app.callLog, "trace");
		sendDTMF("8");
		serverSays("dtmf 8 on call " + callId);
		assertEquals(before, trace.getText());
		press(app.callLog, "clear");
		waitFor(() -> trace.getText().isEmpty());
	}

	private void lookup(String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> all(app.directory, JTextField.class).get(0).setText(name));
		press(app.directory, "lookup");
	}

	private void sendDTMF(String digits) throws Exception {
		press(app.callLog, "LOGdtmf");
		DTMFDialog dialog = await(DTMFDialog.class);
		all(dialog, TextField.class).get(0).setText(digits);
		// The first AWT button sends the digits typed in the text field.
		click(all(dialog, Button.class).get(0));
		waitFor(() -> !dialog.isShowing());
	}

	// Clicks an AWT button from the event thread, as the user would.
	private static void click(Button button) {
		SwingUtilities.invokeLater(() -> button.dispatchEvent(
				new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand())));
	}

	// Clicks the button with this command later on the event thread, so a modal dialog blocks it
	// and not the test.
	private static void press(Container root, String command) {
		for (AbstractButton button : all(root, AbstractButton.class))
			if (button.getActionCommand().equals(command)) {
				SwingUtilities.invokeLater(button::doClick);
				return;
			}
		fail("no button " + command);
	}

	// Answers the option dialog that shows next, typing the input first if there is one.
	private static JOptionPane answer(String input) throws Exception {
		JDialog dialog = await(JDialog.class);
		JOptionPane pane = all(dialog, JOptionPane.class).get(0);
		if (input != null)
			all(pane, JTextField.class).get(0).setText(input);
		// Presses the pane's button whose command is "OK". press fails the test if there is none.
		press(pane, "OK");
		waitFor(() -> !dialog.isShowing());
		return pane;
	}

	private static <T extends Window> T await(Class<T> type) throws Exception {
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					found.add(type.cast(window));
			return !found.isEmpty();
		});
		// If several matching windows are showing, the first in Window.getWindows order is
		// returned.
		return found.get(0);
	}

	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// A depth-first walk, so each parent comes before its children and get(0) is the first
		// match in tree order.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls at most 200 times, 50 ms apart, which is about 10 seconds. The final empty
		// invokeAndWait lets events already queued on the event thread finish before the test
		// reads the UI.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean(), "timed out");
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static Matcher serverSays(String regex) throws Exception {
		// Each poll waits up to 20 seconds for a further line. Lines that do not match the whole
		// regex are discarded.
		for (String line; (line = serverOutput.poll(20, TimeUnit.SECONDS)) != null;) {
			Matcher matcher = Pattern.compile(regex).matcher(line);
			if (matcher.matches())
				return matcher;
		}
		throw new AssertionError("the call server did not say " + regex);
	}
}
