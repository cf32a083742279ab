/*
 * Wraps a MailEngine behind a simple session API: the send and evaluate calls are forwarded to the
 * engine, with ApiException rethrown as an unchecked WrappedException. Each callback below passes
 * engine events on to an optional MailEventListener. The constructor builds the engine with this
 * object as its listener and applies default settings while the engine's bootstrapping flag is
 * set.
 */
package ZenriRel;

public class DelegatingMailSession implements MailListener {
   private MailEngine engine = null;
   /**
    * May be null; every callback checks it and drops the event when it is absent.
    */
   private MailEventListener listener = null;
   
   /**
    * Constructs an instance of {@code DelegatingMailSession} with no listener.
    */
   public DelegatingMailSession() {
      this(null);
   }
   
   /**
    * Constructs an instance of {@code DelegatingMailSession} with a
    * specified {@code listener} instance to receive event notifications.
    *
    * @param listener  the listener instance
    */
   public DelegatingMailSession(final MailEventListener listener) {
      this(listener, null);
   }
   
   /**
    * When target is null, the session itself is passed as the engine's target object.
    */
   public DelegatingMailSession(final MailEventListener listener, final Object target) {
      this.listener = listener;
      
      // An ApiException from any step is ignored, so the defaults after a failing setter are
      // skipped, but construction continues.
      try {
         engine = new MailEngine(this, (target == null ? this : target));
         engine.bootstrapping = true;
         
         engine.setSecure(false);
         engine.setPort(0);
         engine.setUseTls(false);
         engine.setHost("");
         
         engine.setFolder("Inbox");
         engine.setUser("");
         engine.setPassword("");
         engine.setDebugEnabled(false);
         engine.setSender("");
         engine.setDigest("SHA256");
         engine.setKeyStore("");
         engine.setTimeout(0);
         engine.setRetries(3);
         engine.setInterval(60);
         engine.setLogFile("");
      } catch (ApiException e) { /*ignore*/ }
      
      // Reset outside the try so the flag is cleared even when a default setter threw.
      engine.bootstrapping = false;
   }
   
   public void sendLine(final String value) {
      try {
         // Each call wraps the line in a new Certificate2 before sending, so callers need no
         // throws clause for engine errors.
         engine.send(new Certificate2(value));
      } catch (ApiException e) {
         throw new WrappedException(e);
      }
   }
   
   public void sendRecord(final int payload, final String name, final String value, final String type) {
      try {
         // The four arguments go to the Certificate2 constructor in the same order.
         engine.send(new Certificate2(payload, name, value, type));
      } catch (ApiException e) {
         throw new WrappedException(e);
      }
   }
   
   public String evaluate(final String value) {
      try {
         // Returns whatever the engine's getValue yields for the given name, using the same
         // exception wrapping as the send methods.
         return engine.getValue(value);
      } catch (ApiException e) {
         throw new WrappedException(e);
      }
   }
   
   /**
    * Each callback forwards its arguments unchanged and in the same order, and does nothing when
    * no listener was given.
    */
   @Override
   public void onProgress(String text, int line, String segment) {
      if (listener != null) {
         listener.onProgress(text, line, segment);
      }
   }
   
   @Override
   public void onCount(int count) {
      if (listener != null) {
         listener.onCount(count);
      }
   }
   
   @Override
   public void onValue(String type, String name) {
      if (listener != null) {
         listener.onValue(type, name);
      }
   }
   
   @Override
   public void onFlags(String name, boolean[] attrs) {
      if (listener != null) {
         listener.onFlags(name, attrs);
      }
   }
   
   @Override
   public void onEntry(String path, String name, String count) {
      if (listener != null) {
         listener.onEntry(path, name, count);
      }
   }
   
   @Override
   public void onRemove(String path, String name, String count) {
      if (listener != null) {
         listener.onRemove(path, name, count);
      }
   }
   
   @Override
   public void onRecord(String from, String to, String text, String path, String flags, long size) {
      if (listener != null) {
         listener.onRecord(from, to, text, path, flags, size);
      }
   }
   
   @Override
   public void onAttachment(byte[] bytes, String name, String type, String path, boolean[] flags) {
      if (listener != null) {
         listener.onAttachment(bytes, name, type, path, flags);
      }
   }
   
   @Override
   public void onError(int code, String message) {
      if (listener != null) {
         listener.onError(code, message);
      }
   }
   
   @Override
   public void onDone(String text) {
      if (listener != null) {
         listener.onDone(text);
      }
   }
   
   @Override
   public void onCode(int code) {
      if (listener != null) {
         listener.onCode(code);
      }
   }
   
   @Override
   public void onDetail(int code, long count, int line, String name) {
      if (listener != null) {
         listener.onDetail(code, count, line, name);
      }
   }
   
   @Override
   public void onExtended(String from, long date, String subject, String text, String path, String type,
         String flags, String path2, String category) {
      if (listener != null) {
         listener.onExtended(from, date, subject, text, path, type, flags, path2, category);
      }
   }
   
}
