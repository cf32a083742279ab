package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Attribute lists here alternate key and value: keys sit at even indexes, and each value comes
 * right after its key.
 */
public class ListUtil
  {
  //Length of 'OTHER:'
  private static final int otherPrefixLength = "OTHER:".length();

  //Empty String array constant
  public static final String[] EMPTY = new String[] {};

  /**
   * Returns a new list and leaves currentColumns unchanged. An override whose key matches an
   * existing key, ignoring case, replaces that value in place. Other overrides are appended as
   * key/value pairs in Hashtable order, which is not defined. Example: [A, 1] with {a=2, B=3}
   * gives [A, 2, B, 3]. If currentColumns is null and setOverrides is null or empty, null is
   * returned.
   */
  public static List<String> merge(List<String> currentColumns, Hashtable setOverrides)
    {
    boolean mergeValues = (currentColumns != null && currentColumns.size() > 0) ? true : false;

    //Copy the current list
    ArrayList<String> updatedValues = null;
    if (currentColumns != null)
      {      
      int currentCount = currentColumns.size();
      updatedValues = new ArrayList<String>(currentCount);
      for (int toCopy = 0; toCopy < currentCount; toCopy++)
        {
        updatedValues.add(currentColumns.get(toCopy));
        }
      }

    if (setOverrides != null)
      {
      if (setOverrides.size() > 0)
        {
        //If we previously didn't have columns, initialize the list to hold 2x the
        //previous values to hold each new key plus its value.
        if (currentColumns == null)
          updatedValues = new ArrayList<String>(setOverrides.size() * 2);
  
        //Scan over the values and set them in sequential order.
        Enumeration setOverrideKeys = setOverrides.keys();
        while (setOverrideKeys.hasMoreElements())
          {
          String membershipType = (String)setOverrideKeys.nextElement();
          String oneClone = (String)setOverrides.get(membershipType);
          
          //If the key already exists in 'updatedValues', overwrite its value.
          if (mergeValues)
            {
            int existingIndex = indexOfKey(updatedValues, updatedValues.size(), membershipType, membershipType.length());
           
            if (existingIndex > -1)
              {
              updatedValues.set(existingIndex + 1, oneClone);
              continue;
              }
            }
          updatedValues.add(membershipType);
          updatedValues.add(oneClone);
          }
        }
      }

    return updatedValues;
    }
    
  /**
   * Finds 'queryName' in the list of attribute key/values passed in and returns the appropriate value.
   */
  public static String findValue(List<String> attributes, String queryName)
    {
    if ((attributes == null) || (queryName == null))
      return null;

    int matchingIndex = findEntryIndex(attributes, queryName);
    
    if (matchingIndex > -1)
      return attributes.get(matchingIndex+1);
    
    return null;
    }		

  /**
   * Returns the alternating key/value attribute list of the given field, or null.
   */
  public static List<String> attributesOf(FieldMetadata field)
  {
    if (field == null) return null;
    return field.getAttributeList();
  }

  /**
   * Returns the keys at even indexes. Null input gives the shared EMPTY array, so writes to the
   * result would affect every caller.
   */
  public static String[] keysOf(List<String> attributes)
    {		
    String[] result = null;      
    if (attributes != null)
      {
      result = new String[attributes.size() / 2];
      
      for (int i = 0; i < attributes.size(); i+=2)
        result[i/2] = attributes.get(i);    
      }
    
    return result == null ? ListUtil.EMPTY : result;    
    }

  /**
   * The pairs follow the order of listNames, each name followed by its resolved value.
   */
  public static List<String> toAttributeList(ValueResolver param)
  {
    String[] allParamNames = param.listNames();
    
    List<String> result = new ArrayList<String>(allParamNames.length * 2);
    for (String oneKey : allParamNames)
      {
      result.add(oneKey);
      result.add(param.resolve(oneKey));
      }
    
    return result;
  }  	
  
  
  /**
   * Packs a total of seven binary flags into a byte.
   * @param highMidCharValue Maps to a flag value of 0x40
   * @param highlightValue  Maps to a flag value of 0x20
   * @param least0  Maps to a flag value of 0x1
   * @param least1  Maps to a flag value of 0x2
   * @param least2  Maps to a flag value of 0x4
   * @param least3  Maps to a flag value of 0x8
   * @param least4  Maps to a flag value of 0x10
   */
  public static byte packFlags(boolean highlightValue, boolean highMidCharValue, boolean least0,
      boolean least1, boolean least2, boolean least3, boolean least4)
    {
    // highlightValue is the first parameter and maps to 0x20; highMidCharValue is second and maps
    // to 0x40. 0x80 is never set, so the result is 0 to 127. Example: highlightValue plus least0
    // gives 0x21.
    byte result = (byte)0;

    //Flag the 'least' values.
    if (least0) //Bit '1'
      result |= 0x1;    
    if (least1) //Bit '2'
      result |= 0x2;
    if (least2) //Bit '3'
      result |= 0x4;
    if (least3) //Bit '4'
      result |= 0x8;
    if (least4) //Bit '5'
      result |= 0x10;
    if (highlightValue) //Bit '6'
      result |= 0x20;
    if (highMidCharValue) //Bit '7'
      result |= 0x40;    
        
    return result;
    }

  /**
   * Converts the input metadata array into a ColumnSpec array; null gives an empty array.
   * @see ColumnSpec
   */
  public static ColumnSpec[] toMetadataArray(FieldMetadata[] input)
    {
    if (input == null) return new ColumnSpec[0];
    
    ColumnSpec[] result = new ColumnSpec[input.length];
    for (int cvted = 0; cvted < input.length; cvted++)
      {
      // ColumnSpec elements are reused as they are. Others are converted, passing the path and the
      // type name twice each.
      if (input[cvted] instanceof ColumnSpec)
        result[cvted] = (ColumnSpec)input[cvted];
      else        
        result[cvted] = ColumnSpec.fromMetadata(input[cvted].getId(), input[cvted].getPath(), input[cvted].getPath(), 
          input[cvted].getTypeName(), input[cvted].getTypeName(), input[cvted]);
      }        
    
    return result;
    }
  
  private static int findEntryIndex(List<String> attributes, String queryName)
    {
    int arraySize = attributes.size();
    int nameLength = queryName.length();
    
    // An exact key match, ignoring case, wins over the OTHER: fallback.
    int matchingIndex = indexOfKey(attributes, arraySize, queryName, nameLength);
    if (matchingIndex != -1) return matchingIndex;

    //Fall back to an 'OTHER:'-prefixed key of the same name, unless the name already has that prefix.
    if (nameLength > otherPrefixLength &&
        queryName.regionMatches(true, 0, "OTHER:", 0, otherPrefixLength))
      return -1;     

    // The fallback key must be 'OTHER:' plus the name, ignoring case. Example: Timeout matches
    // OTHER:timeout, whose length is 6 + 7 = 13.
    int otherMarkLength = nameLength + otherPrefixLength;       
    for (int scanned = 0; scanned < arraySize; scanned +=2)
      {
      String oneKey = (String)attributes.get(scanned);
      if (oneKey == null  || otherMarkLength != oneKey.length()) continue;
        
      if (oneKey.regionMatches(true, 0, "OTHER:", 0, otherPrefixLength) &&
          oneKey.regionMatches(true, otherPrefixLength, queryName, 0, nameLength))
        return scanned;        
      }        
    
    return -1;
    }

  /**
   * Scans only the first arrayLength entries, stepping by 2 so that only keys are compared. Null
   * keys are skipped. Returns the key's index, so its value is at index + 1, or -1 when there is
   * no match.
   */
  public static int indexOfKey(List<String> attributes, int arrayLength, String keyName, int keyLength)
    {
    int asPrinted = 0;
    int currentStep = 0;
    while (currentStep < arrayLength)
      {
      String oneKey = (String)attributes.get(asPrinted);
      if (oneKey != null)
        {
        if (keyLength == oneKey.length() && keyName.equalsIgnoreCase(oneKey))
          return asPrinted;
        }            
      asPrinted +=2;
      currentStep +=2;
      }
    
    return -1;
    }  
  }
