package ZenriRel;

/**
 * Adapter between Engine callbacks and an optional listener. A null listener silently drops
 * events.
 */
public class DelegatingSession implements EngineListener {
   private Engine engine = null;    // Underlying engine
   private EngineListener listener = null; // Encapsulated listener
   
   /**
    * Constructs an instance of {@code DelegatingSession} with no listener.
    */
   public DelegatingSession() {
      this(null);
   }
   
   /**
    * Constructs an instance of {@code DelegatingSession} with a
    * specified {@code listener} instance to receive event notifications.
    *
    * @param listener  the listener instance
    */
   public DelegatingSession(final EngineListener listener) {
      this(listener, null);
   }
   
   /**
    * A null target makes this session the engine's target.
    */
   public DelegatingSession(final EngineListener listener, final Object target) {
      this.listener = listener;
      
      try {
         engine = new Engine(this, (target == null ? this : target));
         engine.bootstrapping = true;
         
         // Set while bootstrapping is raised. An ApiException here is swallowed and the flag is
         // still cleared.
         engine.setAllowed(false);
      } catch (ApiException e) { /*ignore*/ }
      
      engine.bootstrapping = false;
   }
   
   /**
    * Engine failures are rethrown wrapped, since this method declares no checked exception.
    */
   public String lookup(String value) {
      try {
         return engine.getValue(value);
      } catch (ApiException e) {
         throw new WrappedException(e);
      }
   }
   
   @Override
   public void onEvent(int id, String value) {
      if (listener != null) {
         listener.onEvent(id, value);
      }
   }
   
   @Override
   public void onResult(String field0, String field1, String field2, String[] field3) {
      if (listener != null) {
         listener.onResult(field0, field1, field2, field3);
      }
   }
   
   @Override
   public void onMessage(String message) {
      if (listener != null) {
         listener.onMessage(message);
      }
   }
   
}
