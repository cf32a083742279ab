package ZenriRel;

// A unit of work run by a Worker: execute() does the work, finish() hands its result to the holder.
public interface BackgroundJob {

    int getJobId();

    String getName();

    void execute() throws Exception;

    void finish(ValueHolder holder) throws Exception;
}
