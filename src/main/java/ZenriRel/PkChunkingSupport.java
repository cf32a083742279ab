/*
 * Decides whether an entity qualifies for the chunking controlled by the EnablePKChunking option.
 * isSupportedEntity checks the lowercased entity name against a base list and against further
 * lists, each of which applies only once the API version reaches its threshold. isChunkingEnabled
 * adds the connection option and excludes the etagEnabled and fileContext cases, while
 * isChunkingAvailable defers to FieldLabelResolver.
 */
package ZenriRel;

public class PkChunkingSupport
{
    private static final String[] BASE_ENTITIES = {"account", "campaign", "campaignmember",
            "case", "contact", "lead", "loginhistory", "opportunity",
            "task", "user"};

    /**
     * Each later list is consulted only when the version is at least the number in its name, so
     * raising the version can add entities but never remove one.
     */
    private static final String[] ENTITIES_V50 = {"accountcontactrelation", "accountteammember",
            "aivisitsummary", "asset", "b2bmktactivity", "b2bmktprospect", "candidateanswer",
            "casearticle", "casecomment", "conversationentry", "einsteinanswerfeedback",
            "emailmessage", "engagementscore", "event", "eventrelation", "feeditem", "individual",
            "leadinsight", "livechattranscript", "loyaltyledger", "loyaltymembercurrency",
            "loyaltymembertier", "loyaltypartnerproduct", "loyaltyprogrammember",
            "loyaltyprogrampartner", "note", "objectterritory2association", "opportunitycontactrole",
            "opportunityhistory", "opportunitylineitem", "opportunitysplit",
            "opportunityteammember", "pricebook2", "pricebookentry", "product2",
            "quicktext", "quote", "quotelineitem", "replytext", "scoreintelligence",
            "termdocumentfrequency", "transactionjournal", "userrole", "voicecall",
            "workorder", "workorderlineitem"};

    private static final String[] ENTITIES_V51 = {"claim", "claimparticipant", "contractlineitem",
            "customerproperty", "insurancepolicy", "insurancepolicyasset",
            "insurancepolicyparticipant", "productconsumed", "productrequired", "servicecontract"};

    private static final String[] ENTITIES_V53 = {"assignedresource", "conversationdefinitioneventlog",
            "linkedarticle", "mlretrainingfeedback", "taskrelation", "voicecallrecording",
            "webcart", "workloadunit"};

    private static final String[] ENTITIES_V54 = {"changerequest", "incident", "order", "orderitem",
            "problem", "workplan", "workplantemplate"};

    private static final String[] ENTITIES_V55 = {"contentdistribution", "contentdocument", "contentversion",
            "conversationreason", "conversationreasonexcerpt", "conversationreasongroup",
            "loyaltyaggrpointexprledger", "loyaltyprogrammbrpromotion", "loyaltyprogrampartnerledger",
            "voucher"};

    private static final String[] ENTITIES_V57 = {"caserelatedissue", "changerequestrelatedissue",
            "changerequestrelateditem", "contract", "entitlement", "incidentrelateditem", "problemincident",
            "problemrelateditem"};

    /**
     * Returns true on the first match, so an entity found in any list that applies is accepted
     * without checking the rest.
     */
    public static boolean isSupportedEntity(String apiVersion, String entityName) throws ParseException
    {
        // This lowercasing makes matching case-insensitive; the lists hold lowercase names only.
        entityName = StringUtils.toLower(entityName);
        // custom objects are always accepted
        if (entityName.endsWith("__c"))
        {
            return true;
        } else
        {
            // The version string is parsed with 67.0 as the fallback and then truncated. For
            // example, "53.9" counts as 53, which opens the lists up to ENTITIES_V53 but not
            // ENTITIES_V54.
            int minVersion = (int) StringUtils.toDouble(apiVersion, 67.0);

            for (String entity : BASE_ENTITIES)
            {
                if (entity.equals(entityName))
                {
                    return true;
                }
            }

            // the remaining lists only apply from the given API version on
            if (minVersion >= 50)
            {
                for (String entity : ENTITIES_V50)
                {
                    if (entity.equals(entityName))
                    {
                        return true;
                    }
                }
            }

            if (minVersion >= 51)
            {
                for (String entity : ENTITIES_V51)
                {
                    if (entity.equals(entityName))
                    {
                        return true;
                    }
                }
            }

            if (minVersion >= 53)
            {
                for (String entity : ENTITIES_V53)
                {
                    if (entity.equals(entityName))
                    {
                        return true;
                    }
                }
            }

            if (minVersion >= 54)
            {
                for (String entity : ENTITIES_V54)
                {
                    if (entity.equals(entityName))
                    {
                        return true;
                    }
                }
            }

            if (minVersion >= 55)
            {
                for (String entity : ENTITIES_V55)
                {
                    if (entity.equals(entityName))
                    {
                        return true;
                    }
                }
            }

            if (minVersion >= 57)
            {
                for (String entity : ENTITIES_V57)
                {
                    if (entity.equals(entityName))
                    {
                        return true;
                    }
                }
            }

            // Reached only when nothing matched. For version "52.0", "order" from ENTITIES_V54
            // ends up here and returns false, while "claim" matched at 51 and returned true.
            return false;
        }
    }

    public static boolean isChunkingEnabled(BindOptions connectionContext,
                                            String entityName, boolean etagEnabled, boolean fileContext)
            throws ParseException
    {
        // Chunking is off whenever etagEnabled or fileContext is true. Otherwise it needs
        // EnablePKChunking, read with true as the default, and an entity supported at the
        // connection's API version.
        if (!etagEnabled && !fileContext)
            return connectionContext.getBoolean("EnablePKChunking", true) &&
                    isSupportedEntity(ServerUrlHelper.getApiVersion(connectionContext), entityName);
        else
            return false;
    }

    public static boolean isChunkingAvailable(ConnectionConfig connectionConfig)
    {
        try
        {
            // A ParseException from this check is swallowed and reported as not available.
            if (FieldLabelResolver.isSupported(connectionConfig))
            {
                return true;
            }
        }
        catch (ParseException e)
        {
        }
        return false;
    }
}
