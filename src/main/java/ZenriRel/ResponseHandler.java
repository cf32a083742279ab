package ZenriRel;

import java.util.ArrayList;

/**
 * This class is responsible for parsing the responses to operations
 * 
 *
 */
class ResponseHandler extends BaseEdiHandler{
	private final ConnectionConfig context;
	private String format;
	
	/**
	 * Constructor - Creates a ResponseHandler
	 * 
	 * @param a_context		The context-config.
	 * @param a_request		The associated request.
	 * @throws ParseException
	 */
	public ResponseHandler (ConnectionConfig a_context, RequestInfo a_request) throws ParseException{
		super(a_context, a_request, null, true);
		
		context = a_context;
	}
	
	public void onHeader(String name, String value) {
		super.onHeader(name, value);
		
		// Only the first Content-Type header sets the format. A value containing "xml" selects
		// XML, and any other value selects CSV.
		if(StringUtils.isEqual(name, "Content-Type") && StringUtils.isEmpty(format)){
			format = StringUtils.contains(value, "xml", true) ? "xml" : "csv"; 
			initParser();
		}
	}
	
	public void characters(char[] a_ch, int a_start, int a_len) throws Exception {
		// The parser is also null if no Content-Type header arrived before the body, since only
		// onHeader sets it up.
		if(parser == null){
			// so, this means there was an exception thrown when initializing the parser.
			throw ErrorFactory3.newException("There was an issue during the initialization of the parser.");
		}
		
		super.characters(a_ch, a_start, a_len);
	}
	
	/**
	 * Finishes parsing the response, if a parser was set up.
	 * 
	 * @throws ParseException
	 */
	public void finishParsing() throws ParseException {
		// Without a parser there is nothing to finish, so this returns quietly.
		if (parser == null){
			return;
		}
		
		try{
			parser.finish();
		}catch (Exception x){
			throw ErrorFactory2.wrap(x);
		}
	}
	
	/**
	 * Sets up the parser once the response format is known: XML or CSV.
	 */
	private void initParser(){
		try{
			// The parser is created at most once per handler.
			if(!StringUtils.isEmpty(format) && parser == null){
				if (StringUtils.isEqual(format, "xml")){
					// This local shadows the inherited parser field until setParser installs it.
					DeployRequest parser = new DeployRequest(context);
					ArrayList<String> groups = new ArrayList<String>();
					groups.add("/results");
					groups.add("/result-list");
					groups.add("/results/result");
					parser.setPaths(groups);
					parser.setListener(new ResponseHandler.ResultListener());
					setParser(parser);
				}else{
					setParser(new ErrorCsvParser(context));
				}
			}
		}catch( Exception x){
			// Keep the first error.
			if(error == null){
				// Only the first failure is kept, and later ones are dropped.
				error = ErrorFactory2.wrap(x);
			}
		}
	}
	
	/**
	 * This inner class is used to parse the CSV response.
	 * 
	 *
	 */
	class ErrorCsvParser extends CsvResultReader implements CsvRowHandler{
		/**
		 * Constructor - Creates a new ErrorCsvParser.
		 * 
		 * @param a_connection		The associated connection.
		 */
		public ErrorCsvParser(ConnectionConfig a_connection){
			super(a_connection);
			
			setHandler(this);
		}

		public String mapPath(String a_path) {
			// Errors are collected under errors.message.
			if(StringUtils.isEqual(a_path, "error")){
				return "errors.message";
			}
			
			return a_path;
		}

		public void onRow(ConnectionConfig a_context) throws ParseException {
			/*
			 * If the response was a error, make sure to add a marker that this is the case.
			 */
			a_context.setProperty("Errors_Message", StringUtils.isEmpty(a_context.getValues().get("errors.message")) ? null : a_context.getValues().get("errors.message"));
			
			super.onRow(a_context);
		}
	} /* ErrorCsvParser */
	
	/**
	 * This inner class is used as a listener for the XML result groups.
	 */
	class ResultListener implements Listener {
		private final String[] errorFields = new String[]{
			"errors.message",
			"errors.statuscode",
			"errors.fields"	
		};
		
		private ResultListener() {}
		
		public void onRecord(ApiRequest a_context) throws ParseException {
			// Id is set only when a non-empty result value is present.
			String temp = a_context.getValues().get("result");
			if (!StringUtils.isEmpty(temp)){
				a_context.setProperty("Id", temp);
			}
			
			// Join the values of each error field with "; ".
	        PropertyMap subMap = a_context.getValues();
			for (String propName: errorFields){
				StringBuilder sb = new StringBuilder();
				// Values "a" and "b" become "a; b" under errors_message. A field with no values
				// gives an empty string.
				int propCount = subMap.count(propName);
				
				for (int x = 0; x < propCount; x++) {
					sb.append(subMap.get(propName, x));
					if (x < (propCount - 1)) {
						sb.append("; ");
					}
				}
				
				a_context.setProperty(StringUtils.replace(propName, "errors.", "errors_"), sb.toString());
			}

			a_context.markHandled();
		}
	} /* ResultListener */
} /* ResponseHandler */
