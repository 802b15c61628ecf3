/*
 * Modal or modeless AWT dialog that collects a DTMF digit string and hands it to the owning
 * frame's sendDTMF. Components are placed at absolute coordinates inside a null-layout panel, then
 * shifted by the window insets once the native peer exists. Send, by button or Enter, hides the
 * dialog, records the text in the shared static lastDTMF, forwards it and disposes. Cancel, by
 * button or Escape, hides and disposes, while the close box only hides. Each new dialog starts
 * with the string last sent from any dialog, fully selected when the field gains focus.
 */
package calllog;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//---------------------------------------------------
// Dialog asking the user for the DTMF digits to send
// on the current call.
//---------------------------------------------------
public class DTMFDialog extends Dialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Sizes here are client-area sizes: the 265x120 window grows by the insets in addNotify, so
	 * panel bounds and child positions are measured from the inner corner.
	 */
	public DTMFDialog(Frame parent)
   {
       	super(parent);
       	parentFrame = parent;
       	setLayout(null);
       	setFont(new Font("SansSerif", Font.PLAIN, 11));

       	setSize(265,120);
       	setVisible(false);

       	mainPanel.setLayout(null);
       	add(mainPanel);
       	mainPanel.setFont(new Font("SansSerif", Font.PLAIN, 11));
       	mainPanel.setBounds(0,0,258,117);

       	dtmfLabel.setText("DTMF:");
       	dtmfLabel.setAlignment(Label.RIGHT);
       	mainPanel.add(dtmfLabel);
       	dtmfLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
       	dtmfLabel.setBounds(20,41,75,22);
       	mainPanel.add(dtmfTextfield);
       	dtmfTextfield.setFont(new Font("SansSerif", Font.PLAIN, 11));
       	dtmfTextfield.setBounds(101,42,100,18);
       	sendButton.setLabel("Send");
       	mainPanel.add(sendButton);
       	sendButton.setBackground(Color.lightGray);
       	sendButton.setBounds(62,90,64,21);
       	cancelButton.setLabel("Cancel");
       	mainPanel.add(cancelButton);
       	cancelButton.setBackground(Color.lightGray);
       	cancelButton.setBounds(132,90,64,21);
       	setTitle("Send DTMF");

       	SymWindow aSymWindow = new SymWindow();
       	this.addWindowListener(aSymWindow);
       	SymAction lSymAction = new SymAction();
       	sendButton.addActionListener(lSymAction);
       	cancelButton.addActionListener(lSymAction);
       	SymFocus aSymFocus = new SymFocus();
       	dtmfTextfield.addFocusListener(aSymFocus);
       	SymKey aSymKey = new SymKey();
       	dtmfTextfield.addKeyListener(aSymKey);
       	// Prefills with the string most recently sent from any dialog, which is empty before the
       	// first send.
       	dtmfTextfield.setText(lastDTMF);
   }

   /**
    * Passing true for modal makes a later setVisible(true) block the caller until the dialog is
    * hidden.
    */
   public DTMFDialog(Frame parent, boolean modal)
   {
		this(parent);
		setModal(modal);
   }

   public void addNotify()
   {
       // Record the size of the window prior to calling parents addNotify.
       Dimension d = getSize();

       // Insets are only known once the peer exists, so the size is read before this call and
       // corrected after it.
       super.addNotify();

       // Stops the components from being shifted a second time if the peer is created again, for
       // example on a new show after dispose.
       if (fComponentsAdjusted)
           return;

       // Adjust components according to the insets
       Insets insets = getInsets();
       setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
       Component components[] = getComponents();
       for (int i = 0; i < components.length; i++)
       {
           Point p = components[i].getLocation();
           // Each direct child, here only mainPanel, moves right and down by the border widths; a
           // left inset of 4 and a top inset of 30 put it at (4,30).
           p.translate(insets.left, insets.top);
           components[i].setLocation(p);
       }
       fComponentsAdjusted = true;
   }

   // Used for addNotify check.
   boolean fComponentsAdjusted = false;

   public DTMFDialog(Frame parent, String title, boolean modal)
   {
       // Allow the other constructors to do their job.
       this(parent, modal);
       setTitle(title);
   }

   // Shows or hides the component depending on the boolean flag b.
   public void setVisible(boolean b)
   {
       // Centres over the parent only when showing: a 600-wide parent at x=100 and this 265-wide
       // dialog give x = 100 + (600-265)/2 = 267.
       if (b)
       {
           Rectangle bounds = getParent().getBounds();
           Rectangle abounds = getBounds();

           setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
                       bounds.y + (bounds.height - abounds.height)/2);
       }

       super.setVisible(b);
   }

   Panel mainPanel = new Panel();
   Label dtmfLabel = new Label();
   TextField dtmfTextfield = new TextField();
   Button sendButton = new Button();
   Button cancelButton = new Button();

   Frame parentFrame;
   static String lastDTMF = "";

   class SymWindow extends WindowAdapter
   {
       public void windowClosing(WindowEvent event)
       {
           Object object = event.getSource();
           if (object == DTMFDialog.this)
               DTMFDialog_WindowClosing(event);
       }
   }

   void DTMFDialog_WindowClosing(WindowEvent event)
   {
       // Closing only hides the dialog; it is not disposed here.
       setVisible(false);
   }

   class SymAction implements ActionListener
   {
       public void actionPerformed(ActionEvent event)
       {
           Object object = event.getSource();
           if (object == sendButton)
               sendButton_ActionPerformed(event);
           else if (object == cancelButton)
               cancelButton_ActionPerformed(event);
       }
   }

   void sendButton_ActionPerformed(ActionEvent event)
   {
     try
       {
	// Hiding first returns control to a caller blocked on a modal show. The cast needs the parent
	// to be a CallLog.
	setVisible(false);
	// collectInfo also stores the text in lastDTMF before it is sent. Any exception from the cast
	// or the send is discarded, and dispose is then skipped.
	String dtmf=collectInfo();
	((CallLog) parentFrame).sendDTMF(dtmf);
	dispose();
       }
     catch (Exception e)
       {
       }
   }   
   


   void cancelButton_ActionPerformed(ActionEvent event)
   {
       try
       {
	setVisible(false);
	dispose();
       }
       catch (Exception e)
       {
       }
   }
   
class SymFocus extends FocusAdapter
{
    /**
     * Registered only on dtmfTextfield, so the cast to TextField holds; selecting all on entry
     * lets typing replace the last sent string.
     */
    public void focusLost(FocusEvent event)
{
       	Object object = event.getSource();
       	((TextField)object).select( 0,  0);
}

    public void focusGained(FocusEvent event)
{
       	Object object = event.getSource();
       	((TextField)object).selectAll();
}
}

class SymKey extends KeyAdapter
{

    public void keyPressed(KeyEvent event)
{
	switch (event.getKeyCode())
   	{
	case KeyEvent.VK_ENTER:
   		// The action handlers never read their event argument, so passing null is enough.
   		sendButton_ActionPerformed(null);
   		break;
	case KeyEvent.VK_ESCAPE:
   		cancelButton_ActionPerformed(null);
   		break;
	default:
   		break;
   	}

} 
}

public String collectInfo()
{
   String dtmf = dtmfTextfield.getText();
   // Static, so the value outlives this dialog's disposal and seeds the next dialog's field.
   lastDTMF = dtmf;
   return dtmf;
}
}
