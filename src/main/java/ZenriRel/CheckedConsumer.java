package ZenriRel;

// Takes one value and may fail with an ApiException3.
@FunctionalInterface
public interface CheckedConsumer<T> {
	void apply(T value) throws ApiException3;
}
