/*
 * Builds a ServerAdapter whose callbacks forward straight to the given server. Both the device
 * report and the device update go to handleDevice, so the server cannot tell them apart. If
 * building the adapter throws anything, create returns null, so callers must check the result.
 */
package ZenriRel;

/**
 * A factory for creating interface adapters for use in a server instance.
 */
class ProxyFactory {

  public static ServerCallback create(final ServerBase server, Object obj) {
    return createAdapter(server, obj);
  }

  private static ServerCallback createAdapter(final ServerBase server, Object obj) {
    try {
      return new ServerAdapter(server, obj) {
        @Override
        public void reportDevice(byte[] address, String vendor, String product, String serial, boolean[] blockIds) {
          server.handleDevice(address, vendor, product, serial, blockIds);
        }

        @Override
        public void updateDevice(byte[] address, String vendor, String product, String serial, boolean[] blockIds) {
          server.handleDevice(address, vendor, product, serial, blockIds);
        }

        @Override
        public void reportMessage(String message) {
          server.handleMessage(message);
        }

        @Override
        public void reportError(ClientException ex, Object target, Object source) {
          server.handleError(ex, target, source);
        }
      };
    } catch (Throwable e) {
      return null;
    }
  }
}
