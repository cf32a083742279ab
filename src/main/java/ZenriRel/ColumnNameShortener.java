package ZenriRel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Rewrites column names to ensure all names are <= a provided size and are
 * unique.
 */
public class ColumnNameShortener extends AbstractRewriter
{
	/**
	 * These letters are stripped when upperCase is set, in both cases; y counts as a vowel here.
	 */
	static private final String[]			VOWELS	=
														new String[]
														{ "a", "e", "i", "o", "u", "y", "A",
														  "E", "I", "O", "U", "Y" };
	/**
	 * Maps normalized "alias[column]" keys to short names; it is also searched to find collisions
	 * within one alias.
	 */
	private Hashtable<String, String>	aliasTranslationTable;
	private int								maxLength;
	private boolean							upperCase;

	
	public ColumnNameShortener()
		throws ApiException3
	{
		aliasTranslationTable = new Hashtable<String, String>();
	}

	/**
	 * @param maxLength
	 *            the maxLength to set
	 */
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	/**
	 * @param upperCase
	 *            the upperCase to set
	 */
	public void setUpperCase(boolean upperCase)
	{
		this.upperCase = upperCase;
	}

	@Override
	protected FieldExpression shortenColumn(FieldExpression column)
		throws Exception
	{
		if (column instanceof FieldExpression2)
		{
			SqlIdentifier owner = column.getTable();
			SqlIdentifier alias = builder.findAlias(owner == null ? null : owner.getName());

			String name = column.getColumnName();

			// The key joins table alias and column, e.g. T1[AccountName], so the same column name
			// under two aliases is shortened separately.
			String key = Strings.normalize(alias.getQualifiedName() + "[" + name + "]");

			String newName;
			FieldExpression2 updatedColumn = null;
			
			// The stored result is reused, so every reference to one column gets the same short
			// name.
			if (aliasTranslationTable.containsKey(key))
			{
				newName = (String)aliasTranslationTable.get(key);
			}
			else
			{
				newName = shortenName(aliasTranslationTable, alias, name, maxLength, upperCase);
				aliasTranslationTable.put(key, newName);
			}
			
			// Columns in the select list keep their alias; other references are rebuilt without
			// one.
			if(this.builder.getColumns().indexOf(column) > -1)
			{
				updatedColumn = new FieldExpression2(column.getTable(), newName, column.getAlias(),
					column.getElement());
			}
			else
			{
				updatedColumn = new FieldExpression2(column.getTable(), newName, column.getElement());				
			}

			return (updatedColumn);
		}
		else if (column instanceof CopyableItemDef)
		{
		    /**
		     * Handles column definitions within a subquery expression.
		     * Rewrites the inner query if necessary.
		     */
		    AbstractLoadStatement clone =
             (
                AbstractLoadStatement
             )
             ((SubqueryExpr)column.getExpression()).getQuery().clone();

             // The rewrite is done on a clone; the original column is returned unchanged when
             // shouldRewrite is false.
             if(shouldRewrite(new SelectQuery(clone)))
             {
                return new CopyableItemDef (column.getAlias(), new SubqueryExpr(clone));
             }
			return column;			
		}

		return super.shortenColumn(column);
	}

	/**
	 * @param aliasTranslationTable
	 * @param alias
	 *            of the column
	 * @param name
	 *            of the column
	 * @param maxLength
	 *            max length for this column name
	 * @param upperCase
	 *            flag if all vowels should be removed from the name
	 * @return shortened column name
	 * @throws Exception
	 *             for any internal error
	 */
	static public String shortenName(Hashtable<String, String> aliasTranslationTable,SqlIdentifier alias, String name, int maxLength, boolean upperCase)
		throws Exception
	{
		String newName = name;

		if (upperCase)
		{
			// remove all vowels
			for (String element : VOWELS)
			{
				newName = newName.replace(element, "");
			}
		}

		// if we are not using the full size
		// reduce the size to ensure unique names for conflicting
		// columns
		if (maxLength == -1)
			return newName;
		// -1 means no limit and also skips the uniqueness check. One character is held back for a
		// numeric suffix, so maxLength 10 cuts names to 9 characters. A limit of 1 becomes 0 and
		// turns truncation off.
		--maxLength;

		// truncate the name if it is too long
		if (maxLength > 0 && newName.length() > maxLength)
		{
			newName = newName.substring(0, maxLength);
		}

		// A name only collides with names already given to columns of the same alias.
		if (isNameTaken(aliasTranslationTable,alias, newName))
		{
			// generate a unique name
			newName = makeUniqueName(aliasTranslationTable,alias, newName, maxLength);

			if (newName == null)
			{
				throw StatementErrors.create(ErrorCategory.CORE, "Cannot resolve the conflicted column [{0}]", new Object[]{name});
			}
		}

		return newName;
	}

	/**
	 * Determines if a name is taken.
	 * 
	 * @param alias
	 *            of the column
	 * @param newName
	 *            to be verified
	 * @return true if the name is taken
	 */
	private static boolean isNameTaken(Hashtable<String, String> aliasTranslationTable,SqlIdentifier alias, String newName)
	{
		if (aliasTranslationTable != null)
		{
			// Keys start with "alias[", so this prefix selects entries that belong to this alias.
			String newAlias = Strings.normalize(alias.getQualifiedName() + "[");
	
			for (Enumeration sources = aliasTranslationTable.keys(); sources.hasMoreElements();)
			{
				String source = (String)sources.nextElement();
	
				if (Strings.isEqual(newName, aliasTranslationTable.get(source)))
				{
					if (source.length() > newAlias.length() &&
						Strings.isEqual(newAlias, source.substring(0, newAlias.length())))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Generates a unique name.
	 * 
	 * @param aliasTranslationTable
	 * @param alias
	 *            for the column
	 * @param newName
	 *            to be uniquely named
	 * @param maxLength
	 *            for the newName
	 * @return uniquely named or null if it could not be fixed
	 * @throws Exception
	 *             for any internal errors
	 */
	private static String makeUniqueName(Hashtable<String, String> aliasTranslationTable, SqlIdentifier alias, String newName,
		int maxLength)
		throws Exception
	{
		// An empty prefix means every shorter candidate failed; the null makes shortenName throw.
		if (Strings.isNullOrEmpty(newName))
		{
			return null;
		}

		// Example: "CustomerN" with maxLength 9 tries Customer0 to Customer9. If all are taken,
		// the call repeats on "Customer" and tries Custome0 to Custome99.
		String source = newName.substring(0, newName.length() - 1);

		int remaining = maxLength - source.length();

		// (i + "").length() is the digit count of i, so i grows only while the suffix still fits.
		for (int i = 0; (i + "").length() <= remaining; ++i)
		{
			if (isNameTaken(aliasTranslationTable,alias, source + i) == false)
			{
				return (source + i); // found a unique name
			}
		}

		// try again with a shorter prefix
		return makeUniqueName(aliasTranslationTable,alias, source, maxLength);
	}

}
