package ZenriRel;

// Runs a settings source's background work.
public interface Scheduler {
}
