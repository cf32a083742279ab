/*
 * Stores and fetches byte arrays by string key, and getKey maps an offset to a key.
 */
package ZenriRel;

interface ByteStore
{
	String getKey(int offset);

	void put(String key, byte[] bytes);

	byte[] get(String key);
}
