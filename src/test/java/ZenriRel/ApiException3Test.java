package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import org.junit.jupiter.api.Test;

class ApiException3Test
{
	@Test
	void wrapKeepsTheCodesOfAnApiError()
	{
		ApiException3 original = StatementErrors.create(ErrorCategory.CORE, 327683, "Invalid value [{0}].", "x");
		ParseException wrapped = RteExceptions.wrapWithMessage(original, "Could not process the value.");
		assertEquals("core", wrapped.getCode());
		assertEquals(327683, wrapped.getErrorCode());
		assertEquals("Could not process the value.", wrapped.getMessage());
		assertSame(original, wrapped.getCause());
		assertTrue(RteExceptions.isWrapped(wrapped));
		assertSame(wrapped, RteExceptions.wrap(wrapped));
		assertSame(wrapped, RteExceptions.propagate(new RuntimeException(wrapped)));
	}

	@Test
	void wrapOfAnotherErrorTakesTheCategoryCode()
	{
		IOException io = new IOException("disk full");
		ParseException wrapped = ErrorFactory2.dataSourceException(io);
		assertEquals("datasource", wrapped.getCode());
		assertEquals(700, wrapped.getErrorCode());
		assertEquals("disk full", wrapped.getMessage());
		assertFalse(RteExceptions.isWrapped(wrapped));
		assertNull(RteExceptions.propagate(io));
	}

	@Test
	void messageIsFormattedFromItsCatalogEntry()
	{
		ParseException e = MessageCatalog2.sqlException("The column '{0}' is readonly or not createable.", "Name");
		assertEquals("sql", e.getCode());
		assertEquals("The column 'Name' is readonly or not createable.", e.getMessage());
		assertEquals("Unknown option: -x.", Messages.format(Messages.unknownOption, "-x"));
		assertEquals("The 'objectname' input attribute must be specified.",
				ErrorFactory3.formatted("The '{0}' input attribute must be specified.", "objectname").getMessage());
	}
}
