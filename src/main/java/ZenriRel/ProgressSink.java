package ZenriRel;

/**
 * Same shape as EventSink: message type with text, elapsed time with record count.
 */
public interface ProgressSink {

	/**
	 * ステータスログへの情報を記録する
	 * @param id  メッセージタイプ
	 * @param msg  メッセージ
	 */
	void logMessage(int id, String msg);


	/**
	 * ステータスログへの情報を記録する
	 * @param time  経過時間
	 * @param records レコード数
	 */
	void logProgress(long time, int records);

}
