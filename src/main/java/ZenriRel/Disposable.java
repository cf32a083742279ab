package ZenriRel;

public interface Disposable {

	void close() throws Exception;
}
