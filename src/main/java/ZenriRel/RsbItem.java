package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds attributes in exactly one of two stores: a HashItem when hashBased, otherwise a
 * VectorItem, with the other left null. Lookups that find nothing here fall back to the parent
 * items in the order they were added.
 */
public class RsbItem {
    private boolean hashBased = true;
    private HashItem hashItem = null;
    private VectorItem vectorItem = null;
    /**
     * Set while this item is on a lookup path; a cycle in the parents leads back here and gets
     * null or no keys instead of recursing forever.
     */
    private boolean resolving = false;
    private ArrayList parents = null;
    
    public String name = null;

    /** list of bound properties (field properties, or field - value - property mapping) */
    private HashMap properties = null;

    public RsbItem() {
        // Defaults to the name "anonymous", mode false and hash-based storage.
        this("anonymous", false, true);
    }

    public RsbItem(String name) {
        this(name, false, true);
    }

    /**
     * The enabled flag becomes the store's mode, which isEmpty returns and attribute name parsing
     * uses.
     */
    public RsbItem(String name, boolean enabled, boolean hashBased) {
        this.name = name;
        this.hashBased = hashBased;
        if (hashBased)
            this.hashItem = new HashItem(enabled);
        else
            this.vectorItem = new VectorItem(enabled);
    }

    public RsbItem(String name, HashItem hashItem) {
        this.name = name;
        this.hashBased = true;
        this.hashItem = hashItem;
    }

    public RsbItem(String name, VectorItem vectorItem) {
        this.name = name;
        this.hashBased = false;
        this.vectorItem = vectorItem;
    }

    /** makes a deep copy of the RsbItem instance <code>item</code>.
     * 
     * @param item the RsbItem instance to be copied
     * @param copyParents whether or not to copy the parents list. 
     * the parent items are not cloned, only references are copied. 
     * @return the copy of the <code>item</code> instance.
     * @throws ApiException3
     */
    public static RsbItem deepCopy(RsbItem item, boolean copyParents) throws ApiException3 {
        RsbItem copy = null;
        if (item.isHashBased()) {
            copy = new RsbItem(item.name, HashItem.copyOf(item.hashItem));
        } else {
        	copy = new RsbItem(item.name, VectorItem.deepCopy(item.vectorItem));
        }
        
        // Parent items are shared, not cloned; only the list holding them is new.
        if (copyParents && null != (item.parents)) {
        	copy.parents = new ArrayList(); 
        	copy.parents.addAll(item.parents);
        }        
        if (null != (item.properties)) {
        	for (Enumeration en = LoaderUtil.keysOf(item.properties);
        	en.hasMoreElements();) {
        		String nextKey = (String) en.nextElement(); 
        		// setProperty normalizes the key again and skips blank values, so such entries are
        		// not carried over.
        		copy.setProperty(nextKey, (String) item.properties.get(nextKey));
        	}
        }
        
        // Values are set last, after the store has been built, so they go into the new store.
        copy.setValues(item.getValues());
        
        return copy; 
    }
    /** makes a shallow copy of the RsbItem instance <code>item</code>.
     * 
     * @param item the RsbItem instance to be copied
     * @param copyParents whether to share the parents list
     * @return the copy of the <code>item</code> instance.
     */
    public static RsbItem shallowCopy(RsbItem item, boolean copyParents) {
        RsbItem copy = null;
        String name = item.name; 
        
        if (item.isHashBased()) {
        	// Same mode and attributes in a new HashItem; properties are not copied.
        	copy = new RsbItem(name, new HashItem(item.isEmpty()));
        	HashItem copyHashItem = copy.hashItem; 
        	try {copyHashItem.putAttributes(item.getAttributeMap());} catch (ApiException3 x) {}
			
			// Copy the values, too
			copy.setValues(item.getValues());
        }else{
        	VectorItem newVectorItem = VectorItem.copyOf(item.vectorItem);

        	copy = new RsbItem(name, newVectorItem);
        }
        // The parents list is the same object, so adding a parent to either item changes both.
        if (copyParents)
        	copy.parents = item.parents; 
        return copy; 
    }

    /** assigns the RsbItem <code>item</code> to the current instance.
     * 
     * @param item the RsbItem instance to be copied
     * @param copyParents whether to share the parents list of <code>item</code>.
     */
    public void assignFrom(RsbItem item, boolean copyParents) {
    	this.name = item.name;
        // Replaces this item's store and name; its properties are left as they are.
        if (item.isHashBased()) {
        	HashItem copyHash = new HashItem(item.isEmpty());
        	try {copyHash.putAttributes(item.getAttributeMap());} catch (ApiException3 x){
        		}
        	    	
        	this.hashBased = true; 
        	this.hashItem= copyHash; 
        }else{
        	VectorItem newVectorItem = VectorItem.copyOf(item.vectorItem);

        	this.name = item.name;
        	this.hashBased = false; 
        	this.vectorItem = newVectorItem;
        }
        if (copyParents)
        	this.parents = item.parents;
        // Runs after the store is switched, so the values land in the new store.
        this.setValues(item.getValues());
    }

    // Create a new RsbItem with the same name and of the same type
    // as "this", but containing only the attributes matching "pattern".
    public RsbItem subset(String pattern, boolean parents) throws ApiException3 {
    	boolean enabled = false; 
    	if (hashBased)
    		enabled = hashItem.getMode();
    	else enabled = vectorItem.getMode();
    	
		// The result has the same name, mode and storage kind; with parents true, matching
		// inherited attributes are copied into it too.
		RsbItem result = new RsbItem(name, enabled, hashBased);
		Vector keys = listKeys(pattern, parents);
		for (int i=0; i<keys.size(); i++) {
			String key =  (String) keys.elementAt(i);
		    if (hashBased){
		    	Vector v = lookupValues(key, parents) ;
		    	// Each value vector is copied so the result and this item do not share vectors.
		    	Vector vecCopy = new Vector(v); 
		    	result.putValues(key, vecCopy);
		    }  
		    else result.putValue(key, getStringValue(key, parents));
		}
		return result;
    }
    
    
    public boolean isEmpty() {
        return this.hashBased ? this.hashItem.getMode() : this.vectorItem.getMode();
    }

    public void setEnabled(boolean b) throws ApiException3 {
        if (this.hashBased) this.hashItem.setMode(b);
        else this.vectorItem.setMode(b);
    }

    /**
     * A parent already in the list is ignored; insertion order is the lookup order.
     */
    public void addParent(RsbItem parent) {
        if (this.parents == null)
            this.parents = new ArrayList();
        else if (this.parents.contains(parent))
            return;
        this.parents.add(parent);
    }

    public void clearParents() {
        if (this.parents != null)
            this.parents.clear();
    }

	/**setting attribute.
	 * @param attrName
	 * @param attrValue
	 * @throws ApiException3
	 */
    public void setAttribute(String attrName, String attrValue)  throws ApiException3{        
        if (hashBased)
        	hashItem.setAttribute(attrName, attrValue);
        else vectorItem.setAttribute(attrName, attrValue);
    }

    public void setFilter(String filterText) throws ApiException3 {
        Vector filter = null;
        // Null, "*" and "*:*" all mean no filter, passed on as null.
        if (filterText != null && 
           !filterText.equals("*") && 
           !filterText.equals("*:*"))
            filter = listKeys(filterText, false);
        if (hashBased) hashItem.setFilter(filter);
        else vectorItem.setFilter(filter);
    }

    public HashMap getAttributeMap() throws ApiException3 {
        if (hashBased)
        	return hashItem.getAttributes();
        // Only hash storage has an attribute map.
        throw new ApiException3("rsbVectorItem", "The attribute hash is not available for the Vector items.");
    }

    public Vector getValues()
    {
    	if(hashBased) 
    		return hashItem.getValues(); 
        return vectorItem.getValues();
    }
    
    /** add the a value to the collection of values. */
    public void addValue(String value) throws ApiException3
    {
    	Vector v = (Vector) getValues(); 
    	v.add(value) ; 
    }

    public void setValues(
    Vector values)
    {
        if (hashBased)
        	hashItem.setValues(values);
        else vectorItem.setValues(values);
    }
    
    public void mergeFrom(RsbItem item, boolean copyParents) throws ApiException3 {
        // Assumes both items use the same storage kind. Parents are appended without the duplicate
        // check addParent does.
        if (hashBased) hashItem.merge(item.hashItem);
        else vectorItem.merge(item.vectorItem);
        if (copyParents) {
	        if (item.parents != null) {
	            if (this.parents == null)
	                this.parents = new ArrayList();
	            this.parents.addAll(item.parents);
	        }
        }
    }
    

    public String getValue(String Key) throws ApiException3 {
        // Searches the parent items too.
        return getStringValue(Key, true);
    }
    
    public String getStringValue(String Key, boolean Parents) throws ApiException3 {
        String Value = null;
        if (this.hashBased) {
            // A name that does not parse gives null rather than an error.
            AttributeName attr = LoaderUtil.parseAttribute(Key, this.hashItem.getMode());
            if (attr == null) return null;
            Value = resolveValue(attr, Parents);
        }
        else Value = (String) lookupValue(Key, Parents, -1);
        return Value;
    }

	public String resolveValue(AttributeName attr, boolean Parents) throws ApiException3 {
		String Value = null;
		Vector Values = null;
		// countOnly counts distinct matching keys across this item and, if asked, its parents.
		if (attr.countOnly) {
			HashMap keyRefs = new HashMap();
			collectKeys(attr, keyRefs, Parents);
			Value = "" + keyRefs.size();
		} else {
			Values = lookupValues(attr.key, Parents);
			if (Values != null) {
				if (attr.indexed) {
					// Index -1 asks for the number of values; other indexes are 1-based, so index
					// 2 reads elementAt(1), and an index past the end gives null.
					if (attr.index == -1)
						Value = "" + Values.size();
					else if (Values.size() >= attr.index)
						Value = (String) Values.elementAt(attr.index - 1);
				} else {
					// An unindexed name with several values is ambiguous and throws; no values
					// gives null.
					if (Values.size() > 1)
						throw new ApiException3("rsb:item", "More than one value is available for the attribute '" + attr.text
								+ "'. " + "Please be explicit by " + "using a name of the form attrname#1.");
					else if (Values.size() == 1)
						Value = (String) Values.elementAt(0);
				}
			}
		}
		return Value;
	}

    /**
     * <p>Gets the String value of the Nth (eg 4th) element of the attribute for
     * this RsbItem. This is used when an attribute can contain multiple
     * values and we are only interested in one of those values.</p>
     *
     * <p>Each element of the attribute (value) is accessed via an index
     * whose value can range from 1 (first element) to n (where n is the last
     * element). 
     *
     * @param an The name of the attribute that we are interested in.
     * @param Index The 1 base index of the element within the attribute that
     * we are interested in.
     * @throws ApiException3 If an error occurs whilst trying to get the value.
     */
    public String getValueAt(String an, int Index) throws ApiException3{
   	return this.getValueAt(an, true, Index); 
    }
    
	/**
     * <p>Gets the String value of the Nth (eg 4th) element of the attribute for
     * this RsbItem. This is used when an attribute can contain multiple
     * values and we are only interested in one of those values.</p>
     *
     * <p>Each element of the attribute (value) is accessed via an index
     * whose value can range from 1 (first element) to n (where n is the last
     * element). 
     *
     * @param Key The name of the attribute that we are interested in.
     * @param Parents  Look for the value in the immediate RsbItem or will include parents.
     * @param idx The 1 base index of the element within the attribute that
     * we are interested in.
     * @throws ApiException3 If an error occurs whilst trying to get the value.
     */
    public String getValueAt(String Key, boolean Parents, int idx)  throws ApiException3{
        // The index is 1-based, so 0 is rejected; it is turned 0-based before lookup, so 1 reads
        // position 0.
        if (idx == 0)
            throw new ApiException3("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
        String Value = null;
        idx--;
        if (this.hashBased) {
            AttributeName attr = LoaderUtil.parseAttribute(Key, this.hashItem.getMode());
            // Only a plain name is accepted here; indexed or count forms throw.
            if (attr == null || attr.indexed || attr.countOnly) 
                throw new ApiException3("rsb:item", "Invalid attribute name: '" + Key + "'.");
            else {
                Value = (String) lookupValue(attr.key, Parents, idx);
            }
        }else{
			Value = (String) lookupValue(Key, Parents, idx);
		}
        return Value; 
    }
    
    

    /**
     * Vector storage only; the index is 0-based and out-of-range gives null.
     */
    public String getIndexedValue(int idx) throws ApiException3 {
        if (this.hashBased)
            throw new ApiException3("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
        if (idx >= 0 && idx < this.vectorItem.getValueList().size()){
            // A multi-valued entry throws instead of picking one value; a type other than String
            // or Vector also throws.
            if(vectorItem.getValueAt(idx) instanceof Vector){
                throw new ApiException3("rsb:item", "More than one value is available for the attribute at index '" + idx + "'. " +
                    "Please be explicit by using the getAttr(index, arrayIndex) method.");
            }else if(vectorItem.getValueAt(idx) instanceof String){
                return (String)vectorItem.getValueAt(idx);
            }else if(vectorItem.getValueAt(idx) ==null)
                return null;
            else
            {
                throw new ApiException3("rsbgetAttrCount", "Object type returned by getValue is not supported:"+
                    vectorItem.getValueAt(idx).getClass().getName());
            }
        }
        return null;
    }

    /**
     * Gets the number of values of an attribute, searching the parent items too.
     * 
     * @param Key String used to identify an attribute in the RsbItem.
     * @return the number of values of the attribute, zero if it has none. 
     * @throws ApiException3 if the attribute name is invalid.
     */
    public int countValues(String Key) throws ApiException3 {
        return countValues(Key, true);
    }

    public int countValues(String Key, boolean Parents) throws ApiException3 {
        int Count = 0;
        Vector Values = null;
        boolean attrsUnordered = true;
		if (this.hashBased) {
			attrsUnordered = this.hashItem.getMode();
		}else{
			attrsUnordered = this.vectorItem.getMode();
		}
        if (this.hashBased) {
            AttributeName attr = LoaderUtil.parseAttribute(Key, attrsUnordered);
            if (attr == null || attr.countOnly){
                throw new ApiException3("rsb:item", "Invalid attribute name: '" + Key + "'.");
            }else {
                Values = lookupValues(attr.key, Parents);
                if (Values != null) {
                    // An indexed name counts 1 if that position exists, otherwise 0.
                    if (attr.indexed)
                        Count = (Values.size() >= attr.index) ? 1 : 0;
                    else Count = Values.size();
                }
            }
        }else{               	
			// Vector storage uses the key as given, without parsing.
			Values = lookupValues(Key, Parents);
			if(Values != null){
				Count = Values.size();
			}
        }
        return Count;
    }

    /**
     * Reads the first value (index 0) with the key unparsed; any error becomes null.
     */
    public String tryGetValue(String Key, boolean Parents) {
        try {
            return (String) lookupValue(Key, Parents, 0);
        }
        catch (ApiException3 X) {
            return null;
        }
    }

    public Vector lookupValues(String Key, boolean Parents) {
        Vector result = null;
        // Returns null when this item is already being resolved; the flag is reset in finally even
        // if the store throws.
        if (!resolving) {
            resolving = true;
            try {
                if (this.hashBased) result = this.hashItem.lookupValues(Key);
                else result = this.vectorItem.lookupValues(Key);
                // Parents are asked only when nothing is found locally; the first non-null answer
                // wins.
                if (result == null && Parents && this.parents != null) {
                    for (int i = 0; i < this.parents.size(); i++) {
                        result = ((RsbItem) this.parents.get(i)).lookupValues(Key, Parents);
                        if (result != null) break;
                    }
                }
            } finally {
                resolving = false;
            }
        }
        return result;
    }

    public Object lookupValue(String attrName, boolean Parents, int idx) throws ApiException3 {
        Object result = null;
        // Same cycle guard and parent order as lookupValues, for a single value at idx.
        if (!resolving) {
            resolving = true;
            try {
                if (this.hashBased) result = this.hashItem.lookupValue(attrName, idx);
                else result = this.vectorItem.lookupValue(attrName, idx);
                if (result == null && Parents && this.parents != null) {
                    for (int i = 0; i < this.parents.size(); i++) {
                        result = ((RsbItem) this.parents.get(i)).lookupValue(attrName, Parents, idx);
                        if (result != null) break;
                    }
                }
            } finally {
                resolving = false;
            }
        }
        return result;
    }
    
    /**returns parents list. */
    public ArrayList getParents() {
        // Created on first use; the returned list is the stored one, so changes to it affect
        // lookups.
        if (this.parents == null)
            this.parents = new ArrayList();
        return this.parents;
    }

    /** lists the names of the attributes matching the pattern 
     * <code>Key</code>, including those of the parent items.
     * 
     * @param Key attribute pattern to be listed.
     * @return vector of attribute names.
     */
    public Vector getValueList(String Key) {
        return listKeys(Key, true);
    }

    private void collectKeys(AttributeName pattern, HashMap result, boolean Parents) {
        // Unlike the lookups, keys are gathered from every parent; the map removes duplicates.
        if (this.resolving) return;
        this.resolving = true;
        try {
            if (this.hashBased) this.hashItem.collectKeys(pattern, result, Parents);
            else this.vectorItem.collectKeys(pattern, result, Parents);
            if (Parents && this.parents != null) {
                for (int i = 0; i < this.parents.size(); i++)
                    ((RsbItem) this.parents.get(i)).collectKeys(pattern, result, Parents);
            }
        } finally {
            this.resolving = false;
        }
    }

    /** list all attribute names matching the attribute pattern; a null pattern matches all. */
    public Vector listKeys(String attrName, boolean Parents) 
    {
		 // A null pattern lists all keys; a pattern that does not parse gives an empty vector.
		 if( attrName == null) {attrName = "*:*"; }
        HashMap h = new HashMap();
        AttributeName pattern = LoaderUtil.parseAttribute(attrName, (this.hashBased ? this.hashItem.getMode() : this.vectorItem.getMode()));
        if (pattern == null) 
            return new Vector();
        collectKeys(pattern, h, Parents);
        Vector r = new Vector();
        for (Enumeration e = LoaderUtil.keysOf(h); e.hasMoreElements();)
            r.add(e.nextElement());
        return r;
    }

    public boolean tryReplace(String Key, String Value) {
        try {
            // Replace mode with no insert position; an error yields false instead of throwing.
            return putValueImpl(Key, Value, -1, true);
        }
        catch (ApiException3 X) {
            return false;
        }
    }

    public void putValue(String Key, String Value) throws ApiException3 {
        putValueImpl(Key, Value, -1, false);
    }

    /** puts a value, using the position <code>insertPos</code> for vector based items.
    * @param name
    * @param newValue
    * @param insertPos
    * @throws ApiException3
    */
    public void putValue(String name, String newValue, int insertPos) throws ApiException3 {
	 	// insertPos applies only to vector storage; hash storage ignores it.
	 	putValueImpl(name, newValue, insertPos, false);
    }
    
    public void setItemValues(String Key, Vector Values) throws ApiException3 {
        if (this.hashBased) {
            AttributeName attr = LoaderUtil.parseAttribute(Key, this.hashItem.getMode());
            // Hash storage needs a plain name and stores under the parsed name; vector storage
            // uses the key as given.
            if (attr == null || attr.indexed || attr.countOnly) throw new ApiException3("rsb:item", "Invalid attribute name: '" + Key + "'.");
            putValues(attr.name, Values);
        }
        else putValues(Key, Values);
    }

    private boolean putValueImpl(String Key, String Value, int insertPos, boolean Replace) throws ApiException3 {
        if (this.hashBased) return this.hashItem.putValue(Key, Value, Replace);
        else return vectorItem.putValue(Key, Value, insertPos, Replace);
    }
    
    public void setRaw(String Key, String Value) {
        // Goes straight to the store without the parsing and replace handling of putValue.
        if (this.hashBased) 
        	this.hashItem.setValue(Key, Value);
        else this.vectorItem.setValue(Key, Value, -1);
    }

    public void setIfPresent(String Key, String Value) {
        // Has no effect on vector-based items.
        if (this.hashBased) 
        	this.hashItem.setValue(Key, Value);
    }

    public void putValues
    (String name,
    Vector values
    )
    {
        if (this.hashBased) 
        	this.hashItem.putValues(name, values);
        else this.vectorItem.putValues(name, values);
    }

    @Override
    public String toString()
    {
        if (hashBased)
            return hashItem.toString();
        return vectorItem.toString();
    }
    /** switches between vector based and hash based storage */
    public void setVectorBased(boolean newState){
    	// Acts only when the kind actually changes; the new store is empty with mode false, so
    	// existing values are dropped.
    	if(hashBased==newState){
	        hashBased=!newState;
	        if(hashBased){
	           hashItem=new HashItem(false);
	           vectorItem=null;
	        }else{
	           hashItem=null;
	           vectorItem=new VectorItem(false);
	        }
        }
    }

    public HashMap getKeyIndex() throws ApiException3{
        // Key index, item values and value list exist only for vector storage; hash-based items
        // throw.
        if (hashBased)
            throw new ApiException3("rsbHashItem", "Getting key index is not applicable for a hashtable based item.");
        return vectorItem.getKeyIndex();
    }

    public void setKeyIndex(HashMap keyIndex) throws ApiException3{
        if (hashBased)
            throw new ApiException3("rsbHashItem", "Setting key index is not applicable for a hashtable based item.");
        vectorItem.setKeyIndex(keyIndex);
    }

    public boolean isVectorBased()
    {
        return !hashBased;
    }
    
    public Vector getItemValues() throws ApiException3{
        if (hashBased)
            throw new ApiException3("rsbHashItem", "Getting values is not applicable for a hashtable based item.");
        return vectorItem.getValueList();
    }
    
    public void setItemValueList(Vector newList) throws ApiException3{
        if (hashBased)
            throw new ApiException3("rsbHashItem", "Setting values is not applicable for a hashtable based item.");
        vectorItem.setValueList(newList);
    }
    
    public boolean isHashBased(){
        return hashBased;
    }

    /** returns the property of field (or Field_Value) or null if the property 
     * is not specified before.
     * @param fieldName name of the field. 
     * @return property of the field. If null, no property is specified. */
    public String getProperty(String fieldName) {
    	// Keys are normalized, so names that normalize alike share one property; an unusable name
    	// gives null.
    	String key = LoaderUtil.normalizeKey(fieldName); 
    	if (key == null) return null;
    	if (null == this.properties)
    		return null;
    	return (String) this.properties.get(key); 
    }
    /** get the property hashtable for general purposes. updating
     * the retrieved hashtable will affect the original hashtable. */ 
    public HashMap getProperties() {
    	// Created on first use; the live map is returned, not a copy.
    	if (this.properties == null)
    	    this.properties = new HashMap();
    	
    	return this.properties; 
    }
    /** sets the property to the given field. if the field name or the value is empty, nothing is done. 
     * to remove a property, use {@link #removeProperty} instead.
     * 
     * @param fieldName name of the field or Field_Value key value to be used as key. 
     * @param property value of the property. 
     */
    public void setProperty(String fieldName, String property) {
    	// A blank name or property is ignored; an existing property for the key is overwritten.
    	if (LoaderUtil.isBlank(fieldName) || LoaderUtil.isBlank(property)) 
    		return ; 
    	String key = LoaderUtil.normalizeKey(fieldName); 
    	if (key == null) return ;
    	if (this.properties == null)
    	    this.properties = new HashMap();
    	
    	this.properties.put(key, property);
	}
    /** removes the property of the specified field. If the value of the property is not equal to 
     * the given <code>property</code> value, nothing is done.
     * @param fieldName name of the field or Field_Value key value to use as key. 
     * @param property original property of the field. 
     * @throws ApiException3
     */
    public void removeProperty(String fieldName, String property) throws ApiException3 {
    	if (this.properties == null) return ;
    	if (LoaderUtil.isBlank(fieldName) || LoaderUtil.isBlank(property)) 
    		return ; 
    	String key = LoaderUtil.normalizeKey(fieldName); 
    	if (key == null) return ;
    	
    	String prevProperty = (String) this.properties.get(key); 
    	if (prevProperty == null) return; 
    	// Removes only when the stored property equals the given one, so a stale value leaves a
    	// newer one in place.
    	if (prevProperty.equals(property))
    		this.properties.remove(key);
	}
}
