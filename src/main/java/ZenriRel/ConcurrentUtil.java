package ZenriRel;

import java.util.Map;

/**
 * Thread管理
 */
class ConcurrentUtil
{
    /**
     * byte配列の指定位置のデータを、別の配列の指定位置にコピーします。<p>
     *
     * @param fromData byte配列
     * @param fromPos 指定位置
     * @param toData 別のbyte配列
     * @param toPos 指定位置
     * @param len コピー長さ
     */
    public static void copyBytes(byte[] fromData, int fromPos, byte[] toData, int toPos, int len)
    {
        System.arraycopy(fromData, fromPos, toData, toPos, len);
    }


    /**
     * 現在のThreadオブジェクトを取得します。<p>
     *
     * @return 現在のThreadオブジェクト
     */
    public static Thread currentThread()
    {
        return Thread.currentThread();
    }

    /**
     * 指定条件を待つ全Threadを起動します。<p>
     *
     * @param condition 条件（オブジェクト）
     */
    public static void notifyWaiters(Object condition)
    {
        // The caller must hold the monitor of condition, or IllegalMonitorStateException is
        // thrown.
        condition.notifyAll();
    }

    /**
     * 現在のThreadを、指定条件が発生するまで待機させます。<p>
     *
     * @param condition 条件（オブジェクト）
     * @param millis 待機時間
     */
    public static void waitFor(Object condition, int millis)
    {
        try
        {
            // Same monitor rule as notifyWaiters, and millis 0 waits without limit. An interrupt
            // is logged and swallowed, and the caller cannot tell a timeout from a notify.
            condition.wait(millis);
        }
        catch (InterruptedException e)
        {
            LogUtil.logException(e);
        }
    }


    public static Object mapGet(Map map, Object key)
    {
        return map.get(key);
    }


    public static void mapPut(Map map, Object key, Object value)
    {
        map.put(key, value);
    }



}
