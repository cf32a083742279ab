package ZenriRel;

public class TelemetryReader extends ResultReader {
    protected ConnectionConfig config;
    protected TelemetryClient telemetry;
    protected boolean telemetryDisabled;

    public TelemetryReader(ConnectionConfig config,
                           Result result,
                           TelemetryClient telemetry) {
        super(result);

        this.config = config;

        this.telemetry = telemetry;

        this.telemetryDisabled = this.config.getBoolean("DisableTelemetry", false);
    }

    @Override
    public boolean moveNext() throws Exception {
        if (super.moveNext()) {
            if (this.telemetry != null && !this.telemetryDisabled) {
                this.telemetry.record(this.config, 3, 1);
            }

            return true;
        }

        return false;
    }

    @Override
    public void close() throws Exception {
        super.close();

        this.config = null;
        this.telemetry = null;
    }
}
