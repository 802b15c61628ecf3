/*
 * Swing frame for searching a directory and acting on the results, with a lookup field on top, a
 * three-column result table in the middle and Call, Delete and Delete All buttons below. Every
 * button forwards its action command to the single listener passed in. That listener can read the
 * search text with getNameToLookup, fill the table with displayData and, for a call, get the
 * selected entry from getNameAndNumberToDial. delete and deleteAll change only the table model.
 */
package click2call.ui;

import click2call.TableConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class DirectoryLookupGUI extends JFrame implements
		TableConstants {

	private JTable table;
	private DefaultTableModel tableModel;
	private static final Color BUTTON_BKGD_COLOR = new Color(80, 90, 170);
	private JTextField jt;
	
	/**
	 * The listener tells the buttons apart by action command: DIRcall, DIRdelete, DIRdeleteall or
	 * lookup. The frame starts hidden, so the caller must show it.
	 */
	public DirectoryLookupGUI(ActionListener actionListener) {
		super("Directory Lookup");
		this.setVisible(false);
		
		Container contentpane = this.getContentPane();
		contentpane.setLayout(new BorderLayout());

		String[] tableHeader = {"Name", "Phone Number", "Email"};
		
		 // Set up the table
		table = new JTable();
		
		table.getTableHeader().setBackground(Color.WHITE);
		table.getTableHeader().setFont(
				new Font(table.getTableHeader().getFont().getName(), Font.BOLD,10));
		table.setGridColor(BUTTON_BKGD_COLOR);
		// The model starts with zero rows. The header order must match the name, number and mail
		// indexes in DirTableConstants, which getNameAndNumberToDial reads through
		// table.getValueAt.
		tableModel = new DefaultTableModel(tableHeader, 0);
		table.getTableHeader().setReorderingAllowed(false);
		table.setModel(tableModel);
		JScrollPane jsp = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.getViewport().setBackground(Color.WHITE);
		
		// Now set up the control panel...
		JPanel jp1 = new JPanel();
		jp1.setLayout(new FlowLayout());
		jp1.setBackground(Color.white);
		
		// Set up the "Call" button
		JButton jb = new JButton("Call");
		jb.setActionCommand("DIRcall");
		jb.addActionListener(actionListener);
		jb.setBackground(BUTTON_BKGD_COLOR);
		jb.setForeground(Color.WHITE);
		jp1.add(jb);
		
		// Set up the "Delete" button
		jb = new JButton("Delete");
		jb.setActionCommand("DIRdelete");
		jb.addActionListener(actionListener);
		jb.setBackground(BUTTON_BKGD_COLOR);
		jb.setForeground(Color.WHITE);
		jp1.add(jb);
		
		// Set up the "Delete All" button
		jb = new JButton("Delete All");
		jb.setActionCommand("DIRdeleteall");
		jb.addActionListener(actionListener);
		jb.setBackground(BUTTON_BKGD_COLOR);
		jb.setForeground(Color.WHITE);
		jp1.add(jb);
		
		//Now let's set up the panel that contains NORTH part (lookup input)
		JPanel jp2 = new JPanel();
		JLabel jl = new JLabel("Please enter first name OR last name of the person to look for and click \"Lookup\"",
								JLabel.CENTER);
		jl.setForeground(BUTTON_BKGD_COLOR);
		jl.setFont( new Font(jl.getFont().getName(), Font.BOLD,12));
		
		jp2.setLayout(new GridLayout(2,1));
		jp2.setBackground(Color.white);
		jp2.add(jl);
		
		jt = new JTextField(17);
		jb = new JButton("Lookup");
		jb.setActionCommand("lookup");
		jb.addActionListener(actionListener);
		jb.setBackground(BUTTON_BKGD_COLOR);
		jb.setForeground(Color.WHITE);
		
		JPanel jp3 = new JPanel();
		jp3.setLayout(new FlowLayout());
		jp3.setBackground(Color.white);
		jp3.add(jt);
		jp3.add(jb);
		
		jp2.add(jp3);
		
		contentpane.add(jp2,"North");
		contentpane.add(jsp,"Center");
		contentpane.add(jp1,"South");

		this.setSize(600, 300);
		// Static setting that applies only to JFrames created after this call.
		JFrame.setDefaultLookAndFeelDecorated(true);

	}
	
	public void delete() {

		int selectedRowIndex = table.getSelectedRow();
		if (selectedRowIndex != -1) {

			// Reverse the loop so that it deletes the last selected row first,
			// to avoid interfering with selections.
			int rowCount = table.getRowCount();
			// Removing from the end keeps lower indexes valid: with rows 1 and 3 selected,
			// removing 3 first leaves the other selected row at index 1. No row sorter is set, so
			// view and model indexes match.
			for (int i = rowCount - 1; i >= 0; i--) {
				if (table.isRowSelected(i)) {
					tableModel.removeRow(i);
				}
			}

		} else {
			JOptionPane.showMessageDialog(null,
					"Please select a table row to delete.", "Delete Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void deleteAll() {

		int rowCount = table.getRowCount();
		// Uses the same back-to-front removal; on an empty table the loop does nothing.
		for (int i = rowCount - 1; i >= 0; i--) {
			tableModel.removeRow(i);
		}
	}
	
	// msgType JOptionPane.ERROR_MESSAGE shows an error dialog, anything else an information dialog.
	public void displayMessage(int msgType, String msg) {

		// A null message shows no dialog.
		if (msg != null) {
			switch (msgType) {
			case JOptionPane.ERROR_MESSAGE:
				JOptionPane.showMessageDialog(null, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				break;
			default:
				JOptionPane.showMessageDialog(null, msg, "Message",
						JOptionPane.INFORMATION_MESSAGE);
				break;
			}
		}
	}

	public void displayData(ArrayList<?> data) {
		
		for (int i = 0; i < data.size(); i++) {
			// Each element must be a String[] row, or a ClassCastException is thrown. Inserting at
			// 0 reverses the list, so for [A, B] row B ends on top, above any earlier rows.
			tableModel.insertRow(0, (String[])data.get(i));
		}
	}
	
	public String getNameToLookup() {
		
		// Surrounding spaces are dropped, so "  Smith " gives "Smith".
		if(jt.getText() == null)
			return null;
		else
			return jt.getText().trim();
	}
	
	public String[] getNameAndNumberToDial(){
		
		String numberToDial = null;
		String nameAndNumber[] = new String[2];
		
		int selectedRowIndex = table.getSelectedRow();
		
		// Returns null after an error dialog when nothing is selected; with several rows selected,
		// only the first selected row is used.
		if(selectedRowIndex == -1){
			displayMessage(JOptionPane.ERROR_MESSAGE, "Please select a table row before attempting a call.");
			return null;
		}
		try {
			String selectedNumber = null;
			String nameOfCallee = null ;
			try {
				// A failed read, such as a bad column or a non-String cell, leaves the value null
				// instead of ending the call request.
				selectedNumber = (String) table.getValueAt(selectedRowIndex, DirTableConstants.NUMBER_COLUMN_INDEX);
			} catch (Exception e) {
				//column does not exist... do nothing
			}
			
			try {
				// A null cell throws NullPointerException on trim, which is caught below, so the
				// name stays null.
				nameOfCallee =  ((String) table.getValueAt(selectedRowIndex, DirTableConstants.NAME_COLUMN_INDEX)).trim();
			} catch (Exception npe) {
				//column does not exist... do nothing
			}
			
			// Prefilled with the number from the table; cancelling the prompt returns null, which
			// goes into slot 1 and is returned without a check.
			numberToDial = JOptionPane.showInputDialog("If you need to modify the number to " +
						"\nbe dialed, please do so now. (You may " +
						"\nleave the leading + and whitespaces.)",
						selectedNumber);

			nameAndNumber[0] = nameOfCallee;
			nameAndNumber[1] = numberToDial;
			return nameAndNumber;
		} catch (HeadlessException hle) {
			System.out
					.println("An exception occured while obtaining number to dial.");
			hle.printStackTrace();
			return null;
		}
	}
}
