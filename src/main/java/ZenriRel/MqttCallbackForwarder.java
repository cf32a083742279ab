/*
 * Adapts a transport client for MQTT use by relaying transport callbacks to the matching fire
 * methods of the MqttComponent passed in. The constructor sets the protocol and leaves the client
 * disabled. runGuarded marks a window during which incoming bytes are dropped.
 */
package ZenriRel;

class MqttCallbackForwarder extends TransportClient {
	private MqttComponent delegate = null;
	private boolean inCallback = false;

	public MqttCallbackForwarder(MqttComponent delegate){
		super(null, delegate.context);
		this.delegate = delegate;
		this.configureMqtt();
	}

	@Override
	public void runGuarded() {
		// The finally block clears the flag even if the guarded run throws, so byte forwarding
		// resumes.
		this.inCallback = true;

		try {
			super.runGuarded();
		} finally {
			this.inCallback = false;
		}

	}

	@Override
	public void forwardWarning(int batchSize, String message) {
		this.delegate.fireWarning(batchSize, message);
	}

	@Override
	public void forwardError(int batchSize, String message) {
		// The base class handles the error before the component is told about it.
		super.forwardError(batchSize, message);
		this.delegate.fireError(batchSize, message);
	}

	@Override
	public void forwardInfo(int batchSize, String message) {
		this.delegate.fireInfo(batchSize, message);
	}

	@Override
	public void forwardFlush() {
		this.delegate.fireFlush();
	}

	@Override
	public void forwardMessage(String message) {
		this.delegate.fireMessage(message);
	}

	// Bytes received while the guarded call runs are not passed on
	@Override
	protected void forwardBytes(int batchSize, byte[] buffer, boolean binary, boolean debugMode) {
		if(!this.inCallback) {
			this.delegate.fireBytes(buffer, binary);
		}

	}

	@Override
	public void forwardEntry(String filePath, int lineNum, String recordSep, String fieldSep) {
		this.delegate.fireEntry(filePath, lineNum, recordSep, fieldSep);
	}

	@Override
	public void forwardBatch(byte[] fields, String recordSep, String fieldSep, String filePath, boolean[] keyCols) {
		this.delegate.fireBatch(fields, recordSep, fieldSep, filePath, keyCols);
	}

	/**
	 * Called from the constructor after the delegate is stored.
	 */
	private void configureMqtt() {
		this.setProtocol("mqtt");
		this.setMode(2);
		this.setEnabled(false);
	}
}
