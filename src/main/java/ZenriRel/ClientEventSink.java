package ZenriRel;

public interface ClientEventSink extends BaseSource
{
}
