/*
 * Callback contract for a stream of value events: each method receives one shape of value, such as
 * booleans, indexed strings, byte arrays or a long with bytes. onEnd and onFlush carry no data;
 * their call order is not fixed here.
 */
package ZenriRel;

/** Callback interface for value events. */
public interface ValueEventHandler {

  void onBoolean(boolean value);

  void onBooleanArray(boolean[] values);

  void onIntString(int index, String valueId);

  void onStringIntString(String typeId, int index, String valueElem);

  void onNamedValue(int index, String floatVal);

  void onEnd();

  void onNamedValueAlt(int index, String floatArr);

  void onTriple(int index, String geoVal, String geoArr);

  void onBytes(byte[] intVal, String nameTypeId, String typeElem, String flatDispl, boolean[] flatExoArr);

  void onString(String intArr);

  void onFlush();

  void onLongBytes(long longVal, byte[] longBytes);
}
