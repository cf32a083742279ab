package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MysqlSystemVariableFunctionTest {
	@Test
	void scopeSelectsGlobalOrSessionVariables() throws Exception {
		MysqlConnection connection = new MysqlConnection(new SessionVariables(null));
		connection.getServerState().sessionVariables.set("autocommit", "0");
		FunctionLibrary library = new FunctionLibrary() {
			public DatabaseInfo findDatabase(String name) {
				return null;
			}

			public SchemaDocument findSchema(String uri) {
				return null;
			}

			public Object getConnection(String name) {
				return "c1".equals(name) ? connection : null;
			}
		};
		MysqlSystemVariableFunction function = new MysqlSystemVariableFunction(library);
		assertEquals("0", function.evaluate(null, new Object[] { "AUTOCOMMIT", "SESSION", "c1" }));
		assertEquals("1", function.evaluate(null, new Object[] { "autocommit", "global", "c1" }));
	}
}
