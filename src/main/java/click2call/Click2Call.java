/*
 * Starts the program and dispatches every window command it receives as their shared listener.
 * start loads a properties file and builds the directory window and the call log, both of which
 * send their button commands back to this object's actionPerformed. A lookup reads the CSV file
 * named by the "directory" setting and fills the directory table with the matching people. A call
 * takes the selected entry, strips its number and hands it to CallLog.call, which asks the server
 * named by the "server" setting to place it. The directory and callLog fields are set only in
 * start, so actionPerformed works only after start has run.
 */
package click2call;

import calllog.CallLog;
import calllog.DTMFDialog;
import click2call.TableConstants.DirTableConstants;
import click2call.ui.DirectoryLookupGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Starts the program and serves, as the one shared listener, the commands of its windows.
 */
public class Click2Call implements ActionListener {

	private Properties settings = new Properties();
	DirectoryLookupGUI directory;
	CallLog callLog;

	/**
	 * Reads the settings, click2call.properties in the working directory unless a path is given.
	 */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "click2call.properties");
	}

	/**
	 * Returns the instance so the tests can reach its windows. The settings must be loaded before
	 * the CallLog is built, because the server URL is read once, here. A missing or unreadable
	 * file throws before any window exists.
	 */
	static Click2Call start(String settingsPath) throws IOException {
		Click2Call click2call = new Click2Call();
		try (FileReader reader = new FileReader(settingsPath)) {
			click2call.settings.load(reader);
		}
		click2call.directory = new DirectoryLookupGUI(click2call);
		click2call.callLog = new CallLog(click2call, click2call.settings.getProperty("server"));
		click2call.callLog.setVisible(true);
		return click2call;
	}

	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		// Any command that matches none of these strings is ignored.
		if (command.equals("lookup"))
			lookup();
		else if (command.equals("DIRcall"))
			call();
		else if (command.equals("DIRdelete"))
			directory.delete();
		else if (command.equals("DIRdeleteall"))
			directory.deleteAll();
		else if (command.equals("LOGdirectory"))
			directory.setVisible(true);
		else if (command.equals("LOGdtmf"))
			new DTMFDialog(callLog, true).setVisible(true);
	}

	// Shows the directory entries whose first or last name is the text typed, ignoring case.
	private void lookup() {
		String name = directory.getNameToLookup();
		if (name == null || name.isEmpty()) {
			directory.displayMessage(JOptionPane.ERROR_MESSAGE, "Please enter a first name or a last name to look for.");
			return;
		}
		ArrayList<String[]> found = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(settings.getProperty("directory")))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				if (fields.length < DirTableConstants.TABLE_COLUMN_COUNT)
					continue;
				// Only the first and last words of the name field are matched. "Mary Ann Smith"
				// gives ["Mary", "Ann", "Smith"], so "mary" and "smith" find it but "ann" does
				// not.
				String[] names = fields[0].trim().split("\\s+");
				if (names[0].equalsIgnoreCase(name) || names[names.length - 1].equalsIgnoreCase(name)) {
					String[] entry = new String[DirTableConstants.TABLE_COLUMN_COUNT];
					entry[DirTableConstants.NAME_COLUMN_INDEX] = fields[0].trim();
					entry[DirTableConstants.NUMBER_COLUMN_INDEX] = fields[1].trim();
					entry[DirTableConstants.MAIL_COLUMN_INDEX] = fields[2].trim();
					found.add(entry);
				}
			}
		} catch (IOException e) {
			directory.displayMessage(JOptionPane.ERROR_MESSAGE, "The directory could not be read: " + e.getMessage());
			return;
		}
		// An empty result shows a message and leaves the table as it was. It is not cleared.
		if (found.isEmpty())
			directory.displayMessage(JOptionPane.INFORMATION_MESSAGE, "No one named " + name + " is in the directory.");
		else
			directory.displayData(found);
	}

	// Dials the selected entry's number, without the whitespace and leading + the user may leave.
	private void call() {
		String[] nameAndNumber = directory.getNameAndNumberToDial();
		// With no name and number to dial, the method returns without a message of its own and
		// without a row in the call log.
		if (nameAndNumber == null || nameAndNumber[1] == null)
			return;
		// "+44 20 7946 0958" becomes "442079460958". Only one leading plus is removed, and any
		// other characters are left for the server to judge. If CallLog.call gets an error back,
		// it logs the row as "Failed".
		String number = nameAndNumber[1].replaceAll("\\s", "").replaceFirst("^\\+", "");
		callLog.call(nameAndNumber[0], number);
	}
}
