/*
 * Decodes one MIME attachment as it is written and sends the result to a target picked in the
 * constructor: the caller's stream, a file with a unique name under the given directory, or
 * memory. The constructor reads the part's headers, picks a base64 or quoted-printable decoder,
 * works out and sanitizes a file name, opens the target and notifies an AttachmentListener. Writes
 * fill a 64 KiB buffer. Each flush decodes the buffer, copies bytes to the raw stream if one is
 * set, and writes the decoded bytes to the target. close is needed to flush the last chunk.
 */
package ZenriRel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class AttachmentWriter extends OutputStream
{
	private OutputStream rawStream = null; 	// stream to write the raw message
	private OutputStream sink = null; 		// stream to write the content, which is either file, memory or other streams
	private int bufferCount = 0; 			// Fill up the buffer before writing the data
	/**
	 * Input collects here undecoded; each flushBuffer call decodes at most this many bytes at
	 * once.
	 */
	private byte[] buffer = new byte[65536];
	private String contentType = "";
	private String filePath = "";
	private String fileName = "";

	private Base64Decoder base64Decoder = null;
	private QuotedPrintableDecoder quotedPrintableDecoder = null;

	private byte[] content = new byte[0];	// content kept in memory when neither a file nor a stream is used
	private boolean rawMode = false; // whether the decoded content instead of the buffered input is written to the raw stream

	/**
	 * besftEffordToFixInvalidHeaders picks the name recovery tried when Content-Disposition has no
	 * filename: 2 tries the Content-Type header, 1 tries partialHeader, -1 tries both, and any
	 * other value tries neither.
	 */
	public AttachmentWriter(String dir, String mimeInfo, boolean decodeQuotedPrintable, OutputStream crawStream, OutputStream csink, LogListener5 attachmentListener, String partialHeader, int besftEffordToFixInvalidHeaders)
	{
		rawStream = crawStream;

		Vector infos = new Vector();

		HeaderParser.parseInto(infos, mimeInfo);


		String transferEncoding = HeaderUtil.getHeader(infos, "Content-Transfer-Encoding");
		transferEncoding = transferEncoding.toLowerCase();

		// Base64 is decoded no matter what decodeQuotedPrintable says; any other encoding leaves
		// both decoders null, so bytes pass through unchanged.
		if (transferEncoding.equals("base64")) {
			base64Decoder = new Base64Decoder();
		} else if (decodeQuotedPrintable && transferEncoding.equals("quoted-printable")) {
			quotedPrintableDecoder = new QuotedPrintableDecoder();
		}

		contentType = HeaderUtil.getHeader(infos, "Content-Type");

		boolean sanitized = false;
		boolean duplicate = false;

		String fileName = getFilename(HeaderUtil.getHeader(infos, "Content-Disposition"));
		// True while the name found so far is empty; each recovery attempt recomputes it, and the
		// listener gets the final value.
		boolean recoverableFilename = StringUtil2.isEmpty(fileName);

		if (recoverableFilename && (besftEffordToFixInvalidHeaders == 2 || besftEffordToFixInvalidHeaders == -1))
		{
			try
			{
				fileName = getFilename(HeaderUtil.getHeader(infos, "Content-Type"));

				if (StringUtil2.isEmpty(fileName)) {
					fileName = getHeaderParam(HeaderUtil.getHeader(infos, "Content-Type"), "name");
				}
				recoverableFilename = StringUtil2.isEmpty(fileName);
			}
			catch (Throwable t)
			{
			}
		}

		if (recoverableFilename && !StringUtil2.isEmpty(partialHeader) && (besftEffordToFixInvalidHeaders == 1 || besftEffordToFixInvalidHeaders == -1))
		{
			try
			{
				Vector infos2 = new Vector();
				HeaderParser.parseInto(infos2, partialHeader);

				fileName = getFilename(HeaderUtil.getHeader(infos2, "Content-Disposition"));

				if (StringUtil2.isEmpty(fileName)) {
					fileName = getHeaderParam(HeaderUtil.getHeader(infos2, "Content-Type"), "name");
				}

				recoverableFilename = StringUtil2.isEmpty(fileName);
			}
			catch (Throwable t)
			{
			}
		}

		String fileNameBefotrCleaing = fileName;
		fileName = sanitizeFileName(fileName);


		if (!recoverableFilename)
		{
			// the name was changed by sanitizing
			sanitized = !fileNameBefotrCleaing.equals(fileName);
		}

		if (dir.length() > 0)
		{
			File d = new File(dir);
			d.mkdirs();
		}

		String prefix = "";
		String extension = "";

		// This extension, chosen from the content type, is only used for time-based names; a
		// supplied name replaces it below.
		if (contentType.toLowerCase().indexOf("x12") > -1)
			extension = ".x12";
		else if (contentType.toLowerCase().indexOf("edifact") > -1)
			extension = ".edifact";
		else if (contentType.toLowerCase().indexOf("xml") > -1)
			extension = ".xml";
		else
			extension = ".edi";

		// A file with a name, split into name and file extension
		if (fileName != null && !fileName.equals(""))
		{
			int lastIndexOfDot = 0;

			// Splits at the first dot, so "report.tar.gz" gives prefix "report" and extension
			// ".tar.gz"; a name without a dot gets no extension.
			int extensionIndex = fileName.indexOf(".");

			if (extensionIndex != -1) // file extension exists
			{
				prefix = FileNameUtil.combine(dir, fileName.substring(0, extensionIndex));
				extension = fileName.substring(extensionIndex);
			}
			else
			{
				prefix = FileNameUtil.combine(dir, fileName);
				extension = "";
			}
		}
		else // A file named after the current time
		{
			// With no name, the file is named from the current time down to milliseconds and keeps
			// the extension chosen from the content type.
			prefix = FileNameUtil.combine(dir, DateFormatter.format("yyyy-MM-dd-HH-mm-ss-SSS"));
		}

		this.fileName = fileName;

		// certificate exchange messages are not extracted
		if (contentType.toLowerCase().indexOf("application/ediint-cert-exchange+xml") > -1)
		{
			// Clearing the sink, directory and listener sends the content to memory and skips the
			// listener call.
			this.fileName = "";
			dir = "";
			attachmentListener = null;
			csink = null;
		}

		if (csink != null)
			sink = csink;
		else if (!dir.equals(""))
		{
			try
			{
				// uniqueFile has already created the file when it returns; duplicate records that
				// a numbered name had to be used.
				filePath = uniqueFile(prefix, extension);

				sink = new FileOutputStream(filePath);
				duplicate = !filePath.equals(prefix + extension);
			}
			catch (Exception e)
			{
				throw new ApiException(304, ApiException.getErrorMessage(e));
			}
		}
		else
			sink = new ByteArrayOutputStream();

		try
		{
			// If the listener rejects the attachment with an ApiException, the target is closed,
			// the file just created is deleted and the exception is rethrown; when the target is
			// the caller's stream, that stream is closed too.
			if (attachmentListener != null && attachmentListener instanceof AttachmentListener)
			{
				((AttachmentListener)attachmentListener).onAttachment(this.fileName, contentType, recoverableFilename, sanitized, duplicate);
			}

		}
		catch (ApiException e)
		{
			try
			{
				sink.close();
			}
			catch (IOException exc){}

			try
			{
				if (!StringUtil2.isEmpty(filePath))
				{
					File file = new File(filePath);
					if (file.exists())
						file.delete();
				}
			}
			catch (Exception ex){}

			throw e;
		}
	}

	public void setRawMode(boolean flag)
	{
		rawMode = flag;
	}

	@Override
	public void write(int b)
		throws IOException
	{

		// The buffer is flushed only when the next byte needs room, so a full buffer waits for the
		// next write, flush or close.
		if (bufferCount >= buffer.length)
		{
			// Buffer full, flush it
			flushBuffer();
		}
		buffer[bufferCount++] = (byte) b;

	}

	@Override
	public void write(byte[] b)
		throws IOException
	{
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len)
		throws IOException
	{
		int i = 0;
		int writeLen = 0;
		while (i < len)
		{
			if (bufferCount >= buffer.length)
				flushBuffer();

			// Copies as much as fits; for example, with 65000 bytes buffered and len 1000, 536
			// bytes are copied, the buffer is flushed, then the other 464 follow.
			writeLen = Math.min(buffer.length - bufferCount, len - i);
			System.arraycopy(b, off, buffer, bufferCount, writeLen);

			bufferCount += writeLen;
			i += writeLen;
			off += writeLen;
		}

	}

	private void flushBuffer()
		throws IOException
	{
		byte[] data = null;
		int len = 0;

		// base64 decoding
		if (base64Decoder != null)
		{
			data = base64Decoder.decode(buffer, 0, bufferCount);
			len = data.length;
		}
		else if (quotedPrintableDecoder != null)
		{
			data = quotedPrintableDecoder.decode(buffer, 0, bufferCount);
			len = data.length;
		}
		else
		{
			data = buffer;
			len = bufferCount;
		}

		if (rawStream != null)
		{
			// in raw mode the decoded content goes to the raw stream, otherwise the buffered input
			if (rawMode)
			{
				rawStream.write(data, 0, len);
			}
			else
			{
				rawStream.write(buffer, 0, bufferCount);
			}

		}

		// bufferCount is reset only after both writes, so a failing write leaves the chunk in the
		// buffer.
		sink.write(data, 0, len);

		bufferCount = 0;

	}

	@Override
	public void flush()
		throws IOException
	{
		flushBuffer();
		if (rawStream != null)
			rawStream.flush();
		sink.flush();
	}

	@Override
	public void close()
		throws IOException
	{

		Exception flushError = null;
		try
		{
			// A flush failure is held back so both streams still get closed before it is rethrown.
			flush();
		}
		catch (Exception e)
		{
			flushError = e;
		}

		// get the data from the stream if it was memory adapter
		if (sink instanceof ByteArrayOutputStream)
		{
			// The bytes are read out before the stream is closed; content is only filled when the
			// target is a ByteArrayOutputStream.
			content = ((ByteArrayOutputStream)sink).toByteArray();
		}

		if (rawStream != null)
			rawStream.close();
		sink.close();

		// flush only declares IOException, so any other caught exception is unchecked and the cast
		// holds.
		if (flushError instanceof IOException)
			throw (IOException) flushError;
		if (flushError != null)
			throw (RuntimeException) flushError;

	}

	private String getFilename(String info)
	{
		return getHeaderParam(info, "filename");
	}
	/**
	 * Reads a parameter from the part of the header value after the first ";".
	 */
	private String getHeaderParam(String type, String key)
	{

		// Only a semicolon after the first character cuts the value; for example, "attachment;
		// filename=a.edi" leaves " filename=a.edi" for MimeUtil.parseParams, while a value without
		// one is parsed whole.
		int i = type.indexOf(";");
		if (i > 0)
		{
			i++; // skip ;
			// get everything to the right of that position
			type = type.substring(i);
		}

		return MimeUtil.getParam(MimeUtil.parseParams(type), key);

	}

	private String uniqueFile(String prefix, String ext)
		throws IOException
	{
		String fileName = prefix + ext;
		File file = new File(fileName);

		// create the file if we have a name available
		if (!file.exists() && file.createNewFile())
		{
			return fileName ;
		}

		for (int i = 1; i <= Integer.MAX_VALUE; i++)
		{
			fileName = prefix + "-duplicate-" + i + ext;
			file = new File(fileName);

			if (!file.exists() && file.createNewFile())
				break;
		}

		return fileName;

	}

	private String sanitizeFileName(String fileName)
	{
		Stopwatch p = new Stopwatch();
		p.append(fileName);

		// Everything up to the last slash or backslash is dropped, then ? < > : * | and double
		// quotes are removed, so "C:\in\a?b.edi" becomes "ab.edi".
		int lastSlash = p.lastIndexOf('\\');
		int lastSlash2 = p.lastIndexOf('/');

		int indx = lastSlash > lastSlash2 ? lastSlash : lastSlash2;

		if (indx >= 0)
		{
			p.deleteBefore(indx + 1);
		}

		p.replace("?", "");
		p.replace("<", "");
		p.replace(">", "");
		p.replace(":", "");
		p.replace("*", "");
		p.replace("|", "");
		p.replace("\"", "");

		return p.getText();
	}
}
