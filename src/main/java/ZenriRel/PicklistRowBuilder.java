/*
 * Collects picklist rows by name and emits dependency rows that pair each dependent value with the
 * controlling values it allows. processRow stores rows that pass the name filter. A row with a
 * linkedto key is then linked at once if that key already has stored rows, and queued in
 * pendingRows otherwise. linkRow decodes the linkedcombo bitmask and writes one addRow output for
 * each set bit, pairing the dependent value with the controlling row at that bit's index.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;

class PicklistRowBuilder extends RowBuilder
	{
	/**
	 * Rows for each name are kept in arrival order, because bit positions in linkedcombo index
	 * into these lists.
	 */
	private final HashMap<String, ArrayList<ConfigMap>> rowsByName = new HashMap<String, ArrayList<ConfigMap>>();

	public PicklistRowBuilder(ApiRequest request, PicklistDependencyMap recordset)
    {
		super(request, recordset);
    }

	@Override
	public void processRow(ConfigMap row) throws ApiException3
	    {
		String sName = row.get("name");
		
		if (nameFilter.accepts(sName))
		    {
			if (!this.rowsByName.containsKey(sName))
	           	this.rowsByName.put(sName, new ArrayList<ConfigMap>());

	        (this.rowsByName.get(sName)).add(row);
		    }
			
		String sLinkKey = row.get("linkedto");		
		
		// A null or empty linkedto means the row is only stored and never linked.
		if (!Strings.isNullOrEmpty(sLinkKey) )
            {
            if (this.rowsByName.containsKey(sLinkKey))
                linkRow(row);
            else
                this.pendingRows.add(row);                
            }		
		
	    }
	
	// linkedcombo is a base64 bitmask; each set bit selects a controlling value by its index.
	
	@Override
	protected void linkRow(ConfigMap row) throws ApiException3
        {
		String sLinkKey = row.get("linkedto");
		
		// Checked again so that a row whose linkedto name has no stored rows produces no output.
		if (this.rowsByName.containsKey(sLinkKey))
            {
            boolean[] abCombo = decodeBits(row.get("linkedcombo"));
            
            String sTN = row.get("tablename");
            String sCN    = row.get("columnname");
            String sValue = row.get("picklist_value");	
            String sLabel = row.get("picklist_label");
            String sActiveStatus = row.get("picklist_isactive");
            String sDefaultStatus = row.get("picklist_isdefault");
            
            ArrayList<ConfigMap> alMatches = this.rowsByName.get(sLinkKey);
            // The loop stops at the shorter of the bitmask and the stored row list, so extra bits
            // or extra controlling rows are ignored.
            for (int i = 0; i < abCombo.length && i < alMatches.size();i++)
                {
                if (abCombo[i])
                    {
                    ConfigMap parentRow = alMatches.get(i);
            
                    String sLinkedField = sLinkKey;
                    String sLinkedValue = parentRow.get("picklist_value");
                    String sLinkedText = parentRow.get("picklist_label");
                    String sLinkedActiveStatus = parentRow.get("picklist_isactive");
                    String sLinkedDefaultStatus = parentRow.get("picklist_isdefault");
                    
                    addRow(sTN, sCN, sValue, sLabel, sActiveStatus, sDefaultStatus
                    		,sLinkedField, sLinkedValue, sLinkedText, sLinkedActiveStatus, sLinkedDefaultStatus);		
                    }
                }
            }
        }

	private static boolean[] decodeBits(String sCombo)
	{
		// Each character gives six bits, most significant first. For example, 'g' is index 32
		// (binary 100000), so only the first of its six positions is set.
		boolean[] abCombo = new boolean[sCombo.length() * 6];
		String sPrefix = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		
		for (int i = 0; i < sCombo.length(); i++)
		    {
			char ch = sCombo.charAt(i);
			// A character outside the alphabet, such as '=', counts as 0 and sets no bits.
			int nValue = Math.max(0, sPrefix.indexOf(ch));
			
			for (int bIndex = 5; bIndex >= 0; bIndex--)
			    {
				abCombo[(i * 6) +  bIndex] = (nValue & 1) == 1;
				nValue >>= 1;			    
			    }			    
		    }
		
		return abCombo;
	}	
	}
