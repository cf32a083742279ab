/*
 * Declares the callbacks that receive trace output: text at several severities, named events and
 * name/value pairs that each have a matching end call, indexed labels, and named arrays of
 * messages.
 */
package ZenriRel;

/**
 * Listener object used to receive tracing events.
 */
public interface TraceListener2
{
   public void onInfo( String text);
   public void onWarning( String text);
   public void onEvent( String eventName, String domain, String task, boolean test);
   public void onDebug( String text);
   public void onIndexed( int indexLevel, String indexLabel);
   public void onArray( String arrayName, String[] messages);
   public void onError( String text);
   public void onTrace( String text);
   public void onFatal( String crashText);
   public void onPair( String nameText, String valueText);
   public void onEventEnd( String eventName, String domain, String task, boolean test);
   public void onPairEnd( String nameText, String valueText);
}
