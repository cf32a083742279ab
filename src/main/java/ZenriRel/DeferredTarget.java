package ZenriRel;

abstract class DeferredTarget
{
	final Object monitor = new Object();

	abstract void storeIntArgs(int row, int column, int level, int count);

	abstract void storeBlob(int row, String name, int length, byte[] bytes, boolean flagA, boolean flagB);

	abstract void storeText(String text, int chunkLength, int count);

	abstract void storeKey(String key, int count);

	abstract void storeBlobAsync(int row, String name, int length, byte[] bytes, boolean flagA, boolean flagB);
}
