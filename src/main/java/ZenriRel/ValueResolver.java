package ZenriRel;

public interface ValueResolver {
	String resolve(String name);

	String[] listNames();
}
