package ZenriRel;

public interface SourceNode extends ClientEventSink
{
}
