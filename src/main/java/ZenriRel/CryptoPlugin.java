package ZenriRel;

import java.util.concurrent.atomic.AtomicReference;

// Base of the cipher components: the algorithm name, the lock, logging to a Logger and the byte-buffer helpers they share.
abstract class CryptoPlugin
{
	protected final Object syncRoot;
	protected final AtomicReference<String> cipherAlgorithm = new AtomicReference<>("");
	private Logger logger = null;

	protected CryptoPlugin(Object listener, Object owner)
	{
		this.syncRoot = owner != null ? owner : this;
	}

	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}

	public Logger getLogger()
	{
		return logger;
	}

	protected void logInfo(String message)
	{
		if (logger != null)
		{
			logger.log(2, "Crypto", "{0}", message);
		}
	}

	protected void logVerbose(String message)
	{
		if (logger != null)
		{
			logger.log(3, "Crypto", "{0}", message);
		}
	}

	protected static String formatMessage(String pattern, Object... args)
	{
		return MessageFormatter.format(pattern, args);
	}

	protected boolean isAes()
	{
		return containsIgnoreCase(cipherAlgorithm.get(), "AES");
	}

	protected boolean isGcm()
	{
		return containsIgnoreCase(cipherAlgorithm.get(), "GCM");
	}

	protected static boolean containsIgnoreCase(String text, String part)
	{
		return text != null && text.toUpperCase().contains(part.toUpperCase());
	}

	protected static boolean equalsIgnoreCase(String a, String b)
	{
		return a != null && a.equalsIgnoreCase(b);
	}

	protected static void discard(MessageBuffer buffer, int count)
	{
		buffer.remove(0, count);
	}

	public abstract void feedBase64(String encoded);

	public abstract void finishDecryption();
}
