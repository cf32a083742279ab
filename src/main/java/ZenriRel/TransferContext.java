package ZenriRel;

// What a table transfer runs against: the destination database and the listener its log lines go to.
public class TransferContext {
    private final DbConnection destination;
    private final LogListener logger;

    public TransferContext(DbConnection destination, LogListener logger) {
        this.destination = destination;
        this.logger = logger;
    }

    public DbConnection getDestination() {
        return destination;
    }

    public LogListener getLogger() {
        return logger;
    }
}
