/*
 * Appends log text and data to files named from templates, and passes the same bytes to an
 * optional LogSink. createLogFile must run first: it expands placeholders in the directory and
 * file name templates, creates the directory and a unique .log file, and records the path without
 * extension. Until then file writes are skipped, while the sink still receives data. Each write
 * opens the file for its extension in append mode and closes it again. In quiet mode failures are
 * swallowed instead of raised as ApiException 701.
 */
package ZenriRel;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes log output to files in a configurable directory and forwards it
 * to a log sink.
 */
class LogFileWriter implements LogTarget
{
  /**
   * Shared by all instances, so numbered file names are claimed one at a time.
   */
  private static Object lock = new Object();

  /**
   * Base path of the open log without extension; empty means no file is open.
   */
  private String currentFile = "";
  /**
   * Directory after placeholder expansion, set by createLogFile.
   */
  private String resolvedDir = "";
  private String directory = "";
  private boolean enabled = false;
  private String fileNameTemplate = "%Timestamp%";
  private boolean deleteOnOpen = false;
  private LogSink logSink = null;
  private boolean quiet = false;
  private static String unused = "";
  private static int counter = 0;

  public static String timestamp()
  {
    return DateText.formatNow( "yyyy-MM-dd-HH-mm-ss-SSS" );
  }

  public LogFileWriter( LogSink logSink )
  {
    this.logSink = logSink;
  }

  public void reset()
  {
    this.currentFile = "";
  }

  public boolean isOpen()
  {
    return !currentFile.equals( "" );
  }

  public boolean isDirectoryEmpty()
  {
    return this.directory.length() == 0;
  }

  public boolean isQuiet()
  {
    return this.quiet;
  }

  public void setQuiet( boolean quiet )
  {
    this.quiet = quiet;
  }

  public String getCurrentFile()
  {
    return this.currentFile;
  }

  /**
   * Returns the expanded directory once a file is open, otherwise the unexpanded directory
   * template.
   */
  public String getActiveFile()
  {
    if ( isOpen() )
    {
      return this.resolvedDir;
    }
    return this.directory;
  }

  public String getDirectory()
  {
    return this.directory;
  }

  public void setDirectory( String dir )
  {
    this.directory = dir;
  }

  public String getFileNameTemplate()
  {
    return this.fileNameTemplate;
  }

  public void setFileNameTemplate( String template )
  {
    this.fileNameTemplate = template;
  }

  public boolean shouldDeleteOnOpen()
  {
    return this.deleteOnOpen;
  }

  public void setDeleteOnOpen( boolean del )
  {
    this.deleteOnOpen = del;
  }

  /**
   * Text goes to the file as given, but to the sink with leading and trailing line ends stripped.
   */
  public void writeText( String ext, String text ) throws ApiException
  {
    if (( text == null ) || ( text.length() == 0 ))
    {
      return ;
    }

    byte[] binaryData = StringUtil2.toBytes( text );
    writeBytes( ext, binaryData, 0, binaryData.length );
    sendToSink( ext, binaryData, 0, binaryData.length, true );
  }

  public void writeData( String ext, byte[] binaryData ) throws ApiException
  {
    write( ext, binaryData, 0, binaryData.length );
  }

  public void write( String ext, byte[] binaryData, int offset, int length ) throws ApiException
  {
    if ((binaryData == null) || (offset >= binaryData.length) || (length <= 0))
    {
      return ;
    }

    // The length is clamped to the bytes after offset: 10 bytes with offset 4 and length 100 give
    // 6.
    int adjustedLength = Math.min( binaryData.length - offset, length );
    if ( adjustedLength <= 0 )
    {
      return ;
    }

    writeBytes( ext, binaryData, offset, adjustedLength );
    sendToSink( ext, binaryData, offset, adjustedLength, false );
  }

  public void createLogFile() throws ApiException
  {
    this.resolvedDir = expandTemplate( this.logSink, this.directory );
    String baseName = this.resolvedDir;
    try
    {
      // A trailing separator lets the expanded file name be appended directly.
      baseName = new File(baseName).getCanonicalPath();
      if ( !baseName.endsWith( "" + File.separatorChar ))
      {
        baseName = baseName + File.separatorChar;
      }
      new File( baseName ).mkdirs();
    }
    catch( Exception e )
    {
      // In quiet mode this leaves currentFile unchanged, so later writes go to the earlier file or
      // nowhere.
      if ( this.quiet )
      {
        return ;
      }
      String message = "Cannot create log directory \"" + baseName + "\": " + ApiException.getErrorMessage( e );
      throw new ApiException( 701, message );
    }

    String effTemplate = this.fileNameTemplate;
    if (( effTemplate == null ) || ( effTemplate.length() <= 0 ))
    {
      effTemplate = "%Timestamp%";
    }

    String filePath = baseName + expandTemplate( this.logSink, effTemplate );

    synchronized ( lock )
    {
      // The plain name is tried first, then "-2" through "-2000"; the suffix that works becomes
      // part of currentFile.
      File file = new File( filePath + ".log" );
      try {
        boolean canCreate = !file.exists() && file.createNewFile();
        if (!canCreate)
        {
          // try numbered names until one can be created
          int counter = 2;
          boolean flag = false;
          for (; counter <= 2000; ++counter) {
            File secondFile = new File(filePath + "-" + counter + ".log");
            if ((!secondFile.exists()) && (secondFile.createNewFile()))
            {
              flag = true;
              break;
            }
          }
          if (!flag)
          {
            if (this.quiet)
            {
              return;
            }
            String message = "Cannot create log file in directory \"" + baseName + "\": access denied or too many duplicate logs detected.";
            throw new ApiException(701, message);
          }

          filePath = filePath + "-" + counter;
        }
      } catch (Exception e) {
        if (this.quiet)
        {
          return ;
        }
        String message = "Cannot create log file in directory \"" + baseName + "\": " + ApiException.getErrorMessage( e );
        throw new ApiException( 701, message );
      }
    }

    this.currentFile = filePath;

    // The new file is deleted at once; the next append to ".log" creates it again.
    if (this.deleteOnOpen) {
      try
      {
        new File(this.currentFile + ".log").delete();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Replaces %Timestamp%, %Date% and %date:pattern% with the current time and asks the sink for
   * other names. An unknown name is copied back with its '%', and its closing '%' opens a new
   * placeholder, so "a%X%b%" comes out unchanged. An unclosed tail is kept too, so "log%abc" stays
   * as is.
   */
  private String expandTemplate( LogSink sink, String template )
  {
    if ((template == null) || (template.length() <= 1))
    {
      return template;
    }

    StringBuffer result = new StringBuffer();
    StringBuffer placeholder = new StringBuffer();

    boolean insidePlaceholder = false;

    char[] templateChars = template.toCharArray();
    for (int i = 0; i < templateChars.length; ++i)
    {
      char c = templateChars[i];

      if (insidePlaceholder)
      {
        if (c == '%')
        {
          insidePlaceholder = false;
          String content = placeholder.toString();
          placeholder.setLength( 0 );

          if ( content.equalsIgnoreCase( "Timestamp" ))
          {
            result.append( timestamp());
          }
          else if ( content.equalsIgnoreCase( "Date" ))
          {
            result.append( DateText.formatNow( "yyyy-MM-dd" ));
          }
          else if ( content.toLowerCase().startsWith( "date:" ))
          {
            result.append( DateText.formatNow( content.substring( 5 )));
          }
          else
          {
            if ( sink.appendVariable( result, content ))
            {
              continue;
            }
            result.append( '%' + content );
            insidePlaceholder = true;
          }
        }
        else
        {
          placeholder.append( c );
        }
      }
      else if (c == '%')
      {
        insidePlaceholder = true;
      }
      else
      {
        result.append( c );
      }
    }

    if ( insidePlaceholder )
    {
      result.append( '%' );
    }

    if ( placeholder.length() > 0 )
    {
      result.append( placeholder.toString());
    }

    return result.toString();
  }

  /**
   * Strips one leading dot and uppercases, so ".log" reaches the sink as "LOG".
   */
  private String toUpperExtension( String ext )
  {
    if ( ext.charAt( 0 ) == '.' )
    {
      return ext.substring( 1 ).toUpperCase();
    }
    return ext.toUpperCase();
  }

  private void writeBytes( String ext, byte[] binaryData, int offset, int length )
  {
    if ( this.currentFile.length() == 0 )
    {
      return ;
    }

    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream( this.currentFile + ext, true );
      fos.write( binaryData, offset, length );
    }
    catch( Exception e )
    {
      if ( this.quiet )
      {
        return;
      }
      String message = "Unable to write log file " + this.currentFile + ": " + ApiException.getErrorMessage( e );
      throw new ApiException( 701, message );
    }
    finally
    {
      if ( fos != null )
      {
        try
        {
          fos.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }
  }

  /**
   * With stripCRLF, two-byte LINE_END pairs are removed from both ends, and a message made only of
   * line ends is not sent. The array is passed as is only when the range covers all of it;
   * otherwise the range is copied.
   */
  private void sendToSink( String ext, byte[] binaryData, int offset, int length, boolean stripCRLF )
  {
    if (this.logSink == null)
    {
      return;
    }

    if (stripCRLF)
    {
      // strip leading and trailing line ends
      while (length >= 2)
      {
        if ((binaryData[offset] == ThreadUtil.LINE_END[0]) && (binaryData[(offset + 1)] == ThreadUtil.LINE_END[1]))
        {
          offset += 2;
          length -= 2;
          continue;
        }
        if ((binaryData[(offset + length - 2)] == ThreadUtil.LINE_END[0]) && (binaryData[(offset + length - 1)] == ThreadUtil.LINE_END[1]))
        {
          length -= 2;
          continue;
        }
        break;
      }

      if (length <= 0)
      {
        return;
      }
    }

    if ((offset == 0) && (length == binaryData.length))
    {
      this.logSink.onBytes( toUpperExtension( ext ), binaryData );
    }
    else
    {
      byte[] toSend = new byte[length];
      System.arraycopy( binaryData, offset, toSend, 0, length );
      this.logSink.onBytes( toUpperExtension( ext ), toSend );
    }
  }

  @Override
  public void logData( String ext, byte[] binaryData, int offset, int length )
  {
    // The extension is prefixed with ".dat", so ext ".bin" writes to ".dat.bin".
    write(".dat" + ext, binaryData, offset, length);
  }

  @Override
  public void logBytes( String ext, byte[] binaryData, int offset, int length )
  {
    write( ext, binaryData, offset, length );
  }

  @Override
  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled( boolean enable )
  {
    this.enabled = enable;
  }

  @Override
  public int getLogLevel()
  {
    return this.enabled ? 3 : 1;
  }

  @Override
  public void log( int level, String message, String code )
  {
    // Level and code are ignored; a message not ending in "\n" gets CRLF before going to the .log
    // file and the sink.
    if ( !this.enabled )
    {
      return;
    }

    if ( !message.endsWith( "\n" ))
    {
      message = message + "\r\n";
    }

    writeData( ".log", StringUtil2.toMessageBytes( message ));
  }
}
