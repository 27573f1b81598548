package unnamed;

public final class ConnectivityValidator {
  /**
   * Connects on a separate thread and waits up to timeoutMs; true only if connected within the
   * timeout. The connection is always closed on return.
   */
  public final boolean validate(final Transport testConnection, final HostAddress address, long timeoutMs) {
    final Object waitLock = new Object();
    new Thread() {
      private final Transport target;
      private final HostAddress targetAddress;
      private final Object lock;
      {
        this.target = testConnection;
        this.targetAddress = address;
        this.lock = waitLock;
      }
      public final void run() {
        // The worker notifies once connect returns, ending the wait early.
        target.connect(targetAddress);
        try {
          synchronized (lock) {
            lock.notify();
          }
        } catch (Exception e) {}
      }
    }.start();
    try {
      synchronized (waitLock) {
        long start = System.currentTimeMillis();
        // A worker that connected before this point has no waiter left to wake.
        if (!testConnection.isConnected()) waitLock.wait(timeoutMs);
        long stop = System.currentTimeMillis();
        // connected only if the attempt finished before the timeout
        return (testConnection.isConnected() && ((stop - start) < timeoutMs));
      }
    } catch (Exception ex) {
      return false;
    } finally {
      // Also closes the connection on success; the caller gets only the answer.
      testConnection.close();
    }
  }

}
