package ZenriRel;

/**
 * Buffers bytes in both directions. Receiving is held back while the incoming buffer exceeds
 * flushThreshold, and writability is reported against the same threshold.
 */
abstract class BufferedDuplexStream extends ServerBase
{
  private MessageBuffer inBuffer = new MessageBuffer();
  private MessageBuffer outBuffer = new MessageBuffer();
  /**
   * 0x1000000 bytes is 16,777,216, or 16 MiB.
   */
  private int flushThreshold = 0x1000000;
  private int timeout = 60;
  private boolean flushing = false;
  private boolean sendEnabled = true;
  private boolean receiveEnabled = true;
  /**
   * Kept as an int that is only ever 0 or 1.
   */
  private int paused = 0;


  /**
   * Creates a duplex stream. Use setFlushThreshold to change the buffer threshold.
   */
  public BufferedDuplexStream(Object owner, Object prefs)
  {
    super(owner, prefs);
  }
  
  
  public void setPaused(boolean value)
  {
    this.paused = value ? 1 : 0;
  }
  

  public boolean isPaused()
  {
    return paused == 1;
  }
  

  /**
   * Defines the number of buffered bytes at which writing or receiving is held back
   * @param flushThreshold the buffer size threshold in bytes
   */
  public void setFlushThreshold(int flushThreshold)
  {
    this.flushThreshold = flushThreshold;
  }


  /**
   * Returns the timeout in seconds.
   * @see ZenriRel.ServerBase#getTimeout()
   */
  @Override
  public int getTimeout()
  {
    return timeout;
  }


  /**
   * Sets the timeout (in seconds)
   * @param timeout
   * @see ZenriRel.ServerBase#setTimeout(int)
   */
  @Override
  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }


  /**
   * setReceiveEnabled enables/disables receiving
   * @param value
   */
  public void setReceiveEnabled(boolean value)
  {
    synchronized (syncLock)
    {
      receiveEnabled = value;
    }
  }
  

  /**
   * setSendEnabled enables/disables sending
   * @param value
   */
  public void setSendEnabled(boolean value)
  {
    sendEnabled = value;
  }


  private void appendOutput(byte[] data)
  {
    synchronized (outBuffer)
    {
      outBuffer.append(data);
    }
  }


  private void appendInput(byte[] data)
  {
    synchronized (inBuffer)
    {
      inBuffer.append(data);
    }
  }


  /**
   * Returns the number of incoming bytes to discard when receiving fails
   * and receiving is disabled.
   */
  protected int getDiscardableCount()
  {
    return 0;
  }


  /**
   * Writes the buffered outgoing data to the socket.
   */
  protected void flushOutgoing()
  {
    // Re-entry guard: a nested call made while a write is in progress returns at once.
    if (flushing)
    {
      return;
    }

    if (!isConnected() || !sendEnabled)
    {
      return;
    }

    flushing = true;
    byte[] temp;

    synchronized (outBuffer)
    {
      temp = outBuffer.getBytes();
    }

    int currentOutputBufferSize = temp.length;

    try
    {
      if (temp != null && temp.length > 0)
      {
          writeToSocket(temp); //Socket level writing   
      }
    }
    catch(ApiException mlex)
    {
      // Only error 135 is absorbed. It disables sending, and the buffer is then trimmed by
      // getSendDiscardCount() instead of by the snapshot length.
      if (mlex.getErrorCode() != 135)
      {
        throw mlex;
      }

      sendEnabled = false;
      currentOutputBufferSize = getSendDiscardCount();
    }
    finally
    {
      flushing = false;
    }

    // Only the snapshot length is removed, so bytes appended during the write stay queued. For
    // example, 100 bytes written while 30 arrived leaves 30.
    synchronized (outBuffer)
    {
      if (currentOutputBufferSize == outBuffer.size())
      {
        outBuffer.clear();  // Clear old data if appropriate
      }
      else
      {
        outBuffer.remove(0, currentOutputBufferSize);
      }
    }

    onWritableChanged(outBuffer.size() < flushThreshold);
  }


  /**
   * Passes the buffered incoming data to onDataReceived.
   */
  protected void drainIncoming()
  {
    if (receiveEnabled)
    {
      int count = -1;
      byte[] temp = null;

      try
      {
        synchronized (inBuffer)
        {
          temp = inBuffer.getBytes();
          count = temp.length;
        }

        if (temp != null && temp.length > 0)
        {
          onDataReceived(temp);
        }
      }
      catch(ApiException gme)
      {
        if (gme.getErrorCode() != 135)
        {
          throw gme;
        }

        receiveEnabled = false;
        // The base returns 0 here, so after error 135 nothing is removed unless a subclass
        // overrides it.
        count = getDiscardableCount();
      }

      synchronized (inBuffer)
      {
        // count is the snapshot length, so bytes appended during onDataReceived remain for the
        // next drain.
        inBuffer.remove(0, count);
      }

      // If the buffer has fallen below the threshold
      // resume receiving
      if (inBuffer.size() < flushThreshold)
      {
        if (isConnected())
        {
          if (!isReceiving())
          {
            setReceiving(true);
          }
        }
      }
    }
  }


  public void flushAll()
  {
    // The larger buffer is serviced first.
    if (outBuffer.size() > inBuffer.size())
    {
      flushOutgoing();
      drainIncoming();
    }
    else
    {
      drainIncoming();
      flushOutgoing();
    }
  }


  public void write(byte[] data)
  {
    // Data written while neither connected nor connecting is dropped without notice.
    if (isConnected() || isConnecting())
    {
      appendOutput(data);
      // Report whether more data can be written
      onWritableChanged(outBuffer.size() < flushThreshold);
    }
  }


  public boolean isOutgoingEmpty()
  {
    return outBuffer.size() == 0;
  }


  public boolean isIncomingEmpty()
  {
    return inBuffer.size() == 0;
  }


  @Override
  public void process(byte[] data, boolean flag)
  {
    appendInput(data);

    // Receiving pauses only when the size is strictly above the threshold. It resumes in
    // drainIncoming once the size is below it.
    if (inBuffer.size() > flushThreshold)
    {
      if (isConnected() && isReceiving())
      {
        setReceiving(false);
      }
    }

    super.process(data, flag);
  }


  protected abstract void onWritableChanged(boolean canWriteMore);
  protected abstract void onDataReceived(byte[] readData);

  @Override
  void onStatus(int code) throws ApiException
  {
    super.onStatus(code);
    // Every status change flushes both directions.
    flushAll();
  }


  @Override
  public void close()
  {
    // Sending is re-enabled before closing, even if error 135 had disabled it.
    setSendEnabled(true);
    super.close();
  }
}
