package click2call.ui;

/**
 * Receives trace text for display. Callers choose on each append whether a timestamp is added.
 */
public interface TraceOutputUi {
	/**
	 * Appends the given text to this output panel.
	 * 
	 * @param addTimestamp
	 *            <code>true</code> to add a timestamp to the text;
	 *            <code>false</code> if not
	 * @param text
	 *            text to be added to the panel
	 */
	public void append(boolean addTimestamp, String text);

	/**
	 * Appends the given text to this output panel.
	 * 
	 * @param text
	 *            text to be added to the panel
	 */
	public void append(String text);

	public void setState(boolean state);
	
	public void clear();
}
