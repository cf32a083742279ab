package ZenriRel;

/**
 * Interface that represents the output sink.
 */
public interface OutputSink extends ProtocolBase
{
    
    /**
     * Write the log message to the output sink. 
     * 
     * @param id the id of the log message.
     * @param strMessage the log message.
     */
    public void writeLine(int id, String strMessage);

    /**
     * Write the warning message to the output sink.
     * 
     * @param id the id of the message.
     * @param strMessage the warning message.
    */
    public void writeWarning(int id, String strMessage);

    /**
     * Write the error message to the output sink.
     * 
     * @param id the id of the message.
     * @param strMessage the error message.
    */
    public void writeError(int id, String strMessage);

    /**
     * Set the null value flags for an operation. 
     * @param strOperationKey operation key. 
     * @param objsNullIndexes null value flags.
    */
    public void setNullFlags(String strOperationKey, boolean[] objsNullIndexes);

    /**
     * Write a value to the output sink.
     *  
     * @param strValue value to be written.
     * @param strObjectName object name.
     * @param strColumnName column name.
     * @param strColumnType column type.
     * @param strOperationKey operation key.
     * @param bLast whether this is the last value.
     */
    public void writeRow(String strValue, String strObjectName, String strColumnName, String strColumnType, String strOperationKey, boolean bLast);

    /**
     * Write a block of data to the output sink.
     *  
     * @param attachmentId id of the data.
     * @param offset offset of the block.
     * @param length length of the block.
     * @param objsData the data.
    */
    public void writeBlock(int attachmentId, long offset, int length, byte[] objsData);
}
