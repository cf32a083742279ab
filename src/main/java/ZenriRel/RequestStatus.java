package ZenriRel;

// The state of a paged request: running, cancelled by its reader, or aborted by a failed page.
public enum RequestStatus {
  RUNNING, CANCELLED, ABORTED;

  public static boolean isCancelled(RequestStatus status) {
    return status == CANCELLED;
  }

  public static boolean isAborted(RequestStatus status) {
    return status == ABORTED;
  }
}
