package ZenriRel;

/**
 * Serializes statements using a copy of the given capabilities.
 */
class XmlRequestSerializer extends BaseSerializer
{
	private QueryBuilder	capabilities;

	/**
	 * Creates a new instance of XmlRequestSerializer.
	 *
	 * @param capabilities
	 *            capabilities object
	 */
	public XmlRequestSerializer(QueryBuilder capabilities)
	{
		// Keeps copy() of the given capabilities, or of DEFAULT when null, never the passed object
		// itself.
		if (capabilities == null)
			this.capabilities = QueryBuilder.DEFAULT.copy();
		else
			this.capabilities = capabilities.copy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String serialize(AbstractLoadStatement cmd) throws Exception
	{
		SqlWriter serializer = SqlWriter.create(this);
		serializer.setQueryBuilder(capabilities);
		serializer.setStatement(cmd);
		return serializer.build();
	}

}
