/*
 * Records one pending call to a DeferredTarget, with its arguments and a kind code, so that invoke
 * can later replay it on the target while holding the target's monitor. Each store method
 * overwrites the kind, so only the latest stored call runs; fields set by earlier calls stay set
 * but go unused. isIdle reports whether a call is still waiting.
 */
package ZenriRel;

class DeferredInvocation
{
	private DeferredTarget target;
	private Object lock;

	/**
	 * 0 means nothing is pending; 1 to 5 select which target method invoke calls.
	 */
	private int pendingKind;

	private int row;
	private int column;
	private int level;
	int count;

	byte[] bytes;

	String name;
	String text;
	String key;

	int entryLength;
	int chunkLength;

	boolean flagA;
	boolean flagB;

	DeferredInvocation(DeferredTarget target) {
		this.target = target;
		this.lock = target.monitor;

	}

	void storeIntArgs(int row, int column, int level, int count) {
		pendingKind = 1; // storeIntArgs

		this.row = row;
		this.column = column;
		this.level = level;
		this.count = count;
	}

	void storeBlob(int row, String name, int length, byte[] bytes,
				   boolean flagA, boolean flagB)
	{
		pendingKind = 2; // storeBlob

		this.row = row;
		this.name = name;
		this.entryLength = length;
		this.bytes = bytes;
		this.flagA = flagA;
		this.flagB = flagB;
	}

	void storeText(String text, int chunkLength, int count) {
		pendingKind = 3; // storeText
		this.text = text;
		this.count = count;
		this.chunkLength = chunkLength;
	}

	void storeKey(String key, int count) {
		pendingKind = 4;  // storeKey
		this.key = key;
		this.count = count;

	}

	void storeBlobAsync(int row, String name, int length, byte[] bytes,
						boolean flagA, boolean flagB)
	{
		pendingKind = 5;  // storeBlobAsync

		this.row = row;
		this.name = name;
		this.entryLength = length;
		this.bytes = bytes;
		this.flagA = flagA;
		this.flagB = flagB;
	}



	void invoke() {
		synchronized (lock) {
			int kind = pendingKind;
			// The kind is cleared before dispatch, so isIdle is true again even if the target call
			// throws. NetUtil.unlock runs on the same monitor only after the switch completes.
			pendingKind = 0;

			switch (kind) {
			case 1:
				target.storeIntArgs(row, column, level, count);
				break;

			case 2:
				target.storeBlob(row, name, entryLength, bytes, flagA, flagB);
				break;

			case 3:
				target.storeText(text, chunkLength, count);
				break;

			case 4:
				target.storeKey(key, count);  // key=1st, count=2nd param
				break;

			case 5:
				target.storeBlobAsync(row, name, entryLength, bytes, flagA , flagB);
				break;
			}
			NetUtil.unlock(lock);
		}
	}

	boolean isIdle() {
		return pendingKind == 0;
	}



}
