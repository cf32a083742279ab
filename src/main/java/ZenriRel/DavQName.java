package ZenriRel;

/**
 * 
 * This class represents a DAV QName object, which typically identifies
 * a DAV property. It consists of a namespace, a local name and
 * further attributes.
 * 
 */
public class DavQName extends Message {

		/**
		 * The local name for this qname.
		 */
		private String name;
		/**
		 * The index for this qname.
		 */
		private int index;
		/**
		 * The prefix for this qname.
		 */
		private String prefix;
		/**
		 * The value for this qname.
		 */
		private String value;
		/**
		 * The namespace for this qname.
		 */
		private String uri;
		/**
		 * The type for this qname.
		 */
		private String type;

		/**
		 * Creates a new Dav qname in the "DAV:" namespace with empty
		 * name, prefix, value and type and index 0.
		 */
		public DavQName() {
			// Default namespace "DAV:", empty strings and index 0.
			this("DAV:","",0,"","","");
		}

		/**
		 * Creates a new Dav qname with the given namespace, 
		 * local name, index, prefix, value and type.
		 * 
		 * @param namespace The namespace for this QName.
		 * @param name The name for this QName.
		 * @param index The index for this QName.
		 * @param prefix The prefix for this QName.
		 * @param value The value for this QName.
		 * @param type The type for this QName.
		 */
		public DavQName(String namespace, String name, int index, String prefix, String value, String type) {
		    // Values are stored as given, with no null checks. index has no setter, so it is fixed
		    // here.
		    this.uri = namespace;
		    this.name = name;
		    this.index = index;
		  	this.prefix= prefix;
		  	this.value = value;
		  	this.type = type;
		}
		
		public void setType(String value) {
	    	this.type = value;
		}
		
		public void setName(String value) {
	    	this.name = value;
		}
	
	 	public void setNamespace(String value) {
	    	this.uri = value;
		}

	 	public void setPrefix(String value) {
	    	this.prefix = value;
		}

	 	public void setValue(String value) {
	    	this.value = value;
		}

	    @Override
	    public Object clone() throws CloneNotSupportedException {
	        // Fields here are an int and immutable Strings, so sharing them between a copy and its
	        // original is harmless.
	        return super.clone();
	    }

	}
