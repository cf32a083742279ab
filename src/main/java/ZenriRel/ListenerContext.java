package ZenriRel;

// The state a reader hands its node listeners along with each notification.
public interface ListenerContext {
}
