package ZenriRel;

// Receives the records a response parser finds, and may prepare the request before it is sent.
public interface Listener {
	default void writeHeaders(ApiRequest request) throws ApiException3 {
	}

	default void onRecord(ApiRequest record) throws ApiException3 {
	}

	default void onFinish(ApiRequest request) throws ApiException3 {
	}
}
