/*
 * Keeps one session's text values in reusable buffers alongside a few counters and flags. The
 * constructor and reset bring every field back to an empty, zeroed state. A few getters expose the
 * current text of some buffers, and clone produces a shallow copy.
 */
package ZenriRel;

public class SessionState implements Cloneable {

	private TextBuffer nameField = new TextBuffer();

	private TextBuffer valueField = new TextBuffer();

	private TextBuffer typeField = new TextBuffer();

	private TextBuffer titleField = new TextBuffer();

	private TextBuffer labelField = new TextBuffer();

	private TextBuffer flagBuffer = new TextBuffer();

	private TextBuffer defaultField = new TextBuffer();

	private TextBuffer hintField = new TextBuffer();

	private TextBuffer indexField = new TextBuffer();

	private TextBuffer keyField = new TextBuffer();

	private TextBuffer keyBuffer = new TextBuffer();

	private TextBuffer lengthField = new TextBuffer();

	private TextBuffer mimeField = new TextBuffer();

	private TextBuffer nodeField = new TextBuffer();

	private TextBuffer outputField = new TextBuffer();

	private TextBuffer pathField = new TextBuffer();

	private int count;

	private boolean active;

	private TextBuffer sourceField = new TextBuffer();

	private TextBuffer targetField = new TextBuffer();

	private boolean enabled;

	private long position;

	private int width;

	private TextBuffer extraField = new TextBuffer();

	private boolean visible;

	private TextBuffer tailField = new TextBuffer();

	private int depth;

	private TextBuffer footerField = new TextBuffer();

	/**
	 * Initializers have already created each buffer before this body runs, so reset only has to
	 * clear them, giving a new instance the same state a reset one has.
	 */
	public SessionState() {
		reset();
	}

	/**
	 * Buffers are cleared in place rather than replaced, so any reference already handed out to a
	 * buffer stays tied to this object.
	 */
	public void reset() {

		count = 0;

		active = false;

		enabled = false;

		position = 0L;

		width = 0;

		visible = false;

		depth = 0;

		nameField.clear();
		valueField.clear();
		typeField.clear();
		titleField.clear();
		labelField.clear();
		flagBuffer.clear();
		defaultField.clear();
		hintField.clear();
		indexField.clear();
		keyField.clear();
		keyBuffer.clear();
		lengthField.clear();
		mimeField.clear();
		nodeField.clear();
		outputField.clear();
		pathField.clear();
		sourceField.clear();
		targetField.clear();
		extraField.clear();
		tailField.clear();
		footerField.clear();
	}

	/**
	 * The getters read each buffer's current text through getText at the time of the call.
	 */
	public String getName() {
		return nameField.getText();
	}

	public String getValue() {
		return valueField.getText();
	}

	public String getOutput() {
		return outputField.getText();
	}

	public String getPath() {
		return pathField.getText();
	}

	public boolean isActive() {
		return active;
	}

	public String getSource() {
		return sourceField.getText();
	}

	public String getTarget() {
		return targetField.getText();
	}

	/**
	 * Object.clone copies field references, so a clone shares every TextBuffer with its source and
	 * content changes made through one are seen by the other, while primitive fields are copied
	 * independently.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
