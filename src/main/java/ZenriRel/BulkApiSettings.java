package ZenriRel;

// The Bulk API a connection asks for (UseBulkAPI, BulkAPIVersion), the objects Salesforce serves through it, and the value kept in a statement's bulk_api_support property.
final class BulkApiSettings
{
	private static final String[] UNSUPPORTED_OBJECTS = { "CaseStatus", "ContractStatus", "KnowledgeArticle", "KnowledgeArticleVersion", "KnowledgeArticleVersionHistory",
		"KnowledgeArticleViewStat", "KnowledgeArticleVoteStat", "LeadStatus", "OpportunityStage", "PartnerRole", "RecentlyViewed", "SolutionStatus", "TaskPriority",
		"UserRecordAccess" };

	private BulkApiSettings()
	{
	}

	public static BulkApiMode getMode(BindOptions config)
	{
		if (config == null || !config.getBoolean("UseBulkAPI", false))
			return BulkApiMode.UNKNOWN;
		String version = Strings.defaultIfEmpty(config.getProperty("BulkAPIVersion"), "Auto").trim();
		if (Strings.equalsIgnoreCase(version, "v1"))
			return BulkApiMode.BULK_API_V1;
		if (Strings.equalsIgnoreCase(version, "v2"))
			return BulkApiMode.BULK_API_V2;
		return BulkApiMode.BULK_AUTO;
	}

	public static boolean isSupportedObject(BindOptions config, String objectName)
	{
		if (Strings.isNullOrEmpty(objectName))
			return false;
		return !Strings.matches(UNSUPPORTED_OBJECTS, objectName, true) && !Strings.endsWith(objectName, "__Tag", true) && !SoapTypes.isBuiltIn(objectName)
			&& !IdentifierResolver.isSpecialObjectName(objectName);
	}

	public static String toSupportValue(BulkApiMode mode)
	{
		return mode == null ? BulkApiMode.UNKNOWN.name() : mode.name();
	}
}
