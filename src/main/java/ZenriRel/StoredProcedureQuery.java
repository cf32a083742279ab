/*
 * Prepares and runs a stored procedure statement. Parameter metadata is loaded lazily by
 * loadMetadata when any getter first needs it. It is split into the full parameter list, the input
 * parameters, the parameters actually called, and the statement expressions bound to them. execute
 * first binds argument names to that metadata. It then either runs a listed system procedure as a
 * script, or sends the statement through the metadata connection with the procedure identifier and
 * metadata attached. After a configured create-schema procedure it resets the cache. When two
 * connection properties enable query pass-through, binding and call rewriting are skipped and the
 * call parameters come from the parameter definitions.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class StoredProcedureQuery extends Statement3 {

   /**
    * Each name is compared for equality with the procedure identifier's value; a match sends
    * execute to executeRsbScript.
    */
   private static final String [] systemProcedures = { 
      "sys_installtriallicense", "sys_activatelicense"
   };	

   /**
    * inputParameters holds fetched parameters of kinds 1, 4 or 2. callParameters holds those the
    * statement actually passes, and bindings holds the statement expressions paired with
    * callParameters at the same index.
    */
   protected MetadataList inputParameters;
   protected MetadataList callParameters;
   protected List<FilterCriteria> bindings;
   
   private SqlIdentifier procedureIdentifier;   
   /**
    * -1 until isSystemProcedure first runs, then 0 for a system procedure and 1 for any other; the
    * value is kept for the life of the object.
    */
   private int systemCheckResult = -1;
   private boolean initialized;
   /**
    * Set when the fetched metadata has an input parameter named "*", which loadMetadata then
    * removes from parameters.
    */
   protected boolean wildcardFound;
   /**
    * When true, loadMetadata fetches no column metadata, so parameters and inputParameters stay
    * null and getParameters reloads on every call.
    */
   private boolean skipMetadata = false;
   
   public StoredProcedureQuery() {
      initialized = false;
   }

   public void setSkipMetadata(boolean val){
      skipMetadata = val;
   }

   public boolean getSkipMetadata(){
      return skipMetadata;
   }

   /**
    * Each getter calls loadMetadata only while its own list is still null. Apart from the
    * skipMetadata case, one successful load sets all four lists.
    */
   public MetadataList getParameters() throws Exception {
      if (parameters == null) {
         loadMetadata();
      }
      return parameters;
   }

   public MetadataList getInputParameters() throws Exception {
      if (inputParameters == null) {
         loadMetadata();
      }
      return inputParameters;
   }

   public MetadataList getCallParameters ()throws Exception { 
      if (callParameters == null) {
         loadMetadata();
      } 
      return callParameters;
   }

   public List<FilterCriteria> getBindings() throws Exception {                  
      if (bindings == null) {
         loadMetadata();
      }
      return bindings;
   }

   public boolean getWildcardFound() {
      return wildcardFound;
   }

   @Override
   public QueryResult execute () throws Exception {
      QueryResult retval;
      // Binding runs first so argument texts already carry metadata parameter names when either
      // execution path reads them.
      bindParameters();

      // 0 marks a system procedure (see isSystemProcedure), which runs as a script instead of
      // through the metadata connection.
      if (0 == isSystemProcedure()) {
         retval = executeRsbScript();
      } 
      else {         
         MetadataConnection2 executor = connection.getMetadataConnection(false);
         if ((command == null) || (connection == null)) {
            // When no command exists yet, one is prepared with this statement and kept for later
            // executions; a CacheAware command is attached to this query.
            command = executor.prepareStatement(new RequestInfo(statement, 1, null, null));
            if (command instanceof CacheAware) {
               ((CacheAware) command).attach(this);
            }
         }
         // Gives the request an attribute table if it has none, then stores the procedure
         // identifier under SpName and the metadata under DataMetadata.
         Hashtable attributes = command.getRequest().getAttributes();
         command.getRequest().setAttributes(attributes != null ? attributes : new Hashtable());
         command.getRequest().getAttributes().put("SpName", getProcedureIdentifier());
         command.getRequest().getAttributes().put("DataMetadata", getMetadata());
         retval = (QueryResult) executor.executeQuery(command, arguments, 0);
         // A null result from the executor is reported as a missing procedure, named by the
         // statement name.
         if (retval == null) {
            throw StatementErrors.create(ErrorCategory.STMT, "The \"{0}\" Stored Procedure is not found.", new Object[] {
               statement.getName() });
         }         
      }  

      // A cache reset failure is logged at level 3 and swallowed, so the procedure's result is
      // still returned.
      if (isCreateSchemaProcedure()) {
         try {
            resetCache();
         }
         catch (Exception e) {
            connection.log(3, LogCategory.STATEMENT, "Resetting cache in CREATE SCHEMA procedure is failed. Error: " + Strings.describe(e));
         }
      }
      return retval;
   }

   @Override
   public void appendExecuteKeyword () throws Exception {
      super.appendExecuteKeyword();
      // The EXECUTE token, with code 32, is appended after the base keywords only when executeFlag
      // is set.
      if (executeFlag) {
         appendToken(32, "EXECUTE");
      }
   }

   @Override
   public void rewriteToCall () throws Exception {
      if (isQueryPassThroughEnabled()) {
         // no need to convert to call format
         return;
      }

      CallStatement call = null;
      // An SP query is rebuilt from its bound arguments when RebuildSPIntoCall is on. An EXEC
      // query is rebuilt from its argument set when RebuildExecIntoCall is on. Both properties
      // default to off, in which case no call is built.
      if (connection.getBoolean(ConnectionProperty.RebuildSPIntoCall, false) && 
            statement.getType() == QueryType.SP) {
         call = buildCall(
            new ParseContext(), 
            getProcedureIdentifier(), 
            getParameters(),
            arguments);
      }
      else if (connection.getBoolean(ConnectionProperty.RebuildExecIntoCall, false) &&
            statement.getType() == QueryType.EXEC) {
         call = buildCallFromSet(
            new ParseContext(),  
            getProcedureIdentifier(),
            getParameters(),
            statement.getArguments());
      }

      if (call != null) {
         // The statement becomes a CALL-type query under the original name. An existing command's
         // handler is pointed at it so the next execution uses the rebuilt statement.
         this.statement = new SelectQuery(statement.getName(), call, QueryType.CALL);
         if (command != null) {
            command.getRequest().setHandler(statement);
         }
      }

      ensureInitialized();
      // loadMetadata fills bindings and call parameters in step, so a binding's index is also its
      // call parameter's index. Each bound expression is renamed to that parameter's name with a
      // single "@" prefix: parameter "id" gives "@id", and "@id" stays "@id".
      if (this.statement.getStatement() instanceof CallStatement) {
         MetadataList call_params = getCallParameters();
         List bindList = getBindings();
         ExpressionList exprList = this.statement.getStatement().getChildren();
         for (int i=0; i<exprList.size(); i++) {
            FilterCriteria fc = (FilterCriteria)exprList.get(i);
            int pos = bindList.indexOf(fc);
            if (pos > -1) {
               String fc_name = call_params.nameAt(pos);
               if (fc_name.startsWith("@"))
                  exprList.set(i, fc.withFieldName(fc_name));
               else
                  exprList.set(i, fc.withFieldName("@" + fc_name));
            }
         }
      }
   }

   @Override
   public int getStatementType() {
      // System procedures report statement type 0; all others defer to the base class.
      if (0 == isSystemProcedure())
         return 0;
      else
         return super.getStatementType();
   }

   /**
    * The check runs once, because the finally block sets initialized on every path, including the
    * early return when pass-through is off.
    */
   protected void ensureInitialized () throws Exception {
      if (initialized) {
         return;
      }

      try {
         if (!isQueryPassThroughEnabled()) {
            return;
         }
      } 
      finally {
         initialized = true;
      }
   }

   /**
    * Resolves the procedure identifier once and caches it. A statement with a table reference
    * supplies its table identifier. Otherwise the statement name is parsed: fully when
    * UseStoredProcedureIdentifiers is on, or simply with its three parts rebuilt into a new
    * identifier. Any parse failure falls back to an identifier built from the raw name.
    */
   protected SqlIdentifier getProcedureIdentifier () {
      if (procedureIdentifier != null) {
         return procedureIdentifier;
      }

      SqlIdentifier sqlId;
      if (statement.getTableRef() != null) {
         sqlId = statement.getStatement().getTable();
      }
      else {
         String sql = statement.getName();
         try {
            if (connection.getBoolean(ConnectionProperty.UseStoredProcedureIdentifiers)) {
               sqlId = IdentifierParser.toIdentifier(IdentifierParser.parseFull(new ResultCursor3(sql)));
            }
            else {
               SqlIdentifier id = IdentifierParser.parseSimple(new ResultCursor3(sql));
               sqlId = SqlIdentifier.builderWithParts(id.getName(), id.getAlias(), id.getValue()).build();
            }
         }
         catch (Exception e) {
            // fall back to the unparsed name
            sqlId = SqlIdentifier.builderFor(sql).build();
         }
      }

      procedureIdentifier = sqlId;
      return sqlId;
   }

   protected void bindParameters () throws Exception {
      if (isQueryPassThroughEnabled()) {
         // no need to bind
         return;
      }

      // An argument whose text starts with "?" is looked up among the call parameters, skipping
      // the "?". Any other argument is matched against binding field names, but only when the
      // statement has a body. A match replaces the argument text with the metadata parameter name.
      AbstractSourceObject stmt = statement.getStatement();
      if (arguments != null) {
         int i, n;
         for (i = 0, n = arguments.size(); i < n; ++i) {
            Parameter p = arguments.get(i);
            if (p == null) {
               // A null entry aborts binding, and the error reports its index i.
               throw StatementErrors.create(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", i);
            }
            String s = p.getText();
            ColumnMetadata c;
            if ((s != null) && s.startsWith("?")) {
               c = findOutputParameter(s, 1);
            }
            else if (stmt != null) {
               c = findBindingParameter(s, 0);
            }
            else {
               c = null;
            }
            if (c != null) {
               p.setText(c.getName());
            }
         }
         if (statement.getStatement() != null) {
            // bindArguments runs only for a statement with a body, after all argument texts have
            // been renamed.
            bindArguments(statement, arguments);
         }
      }
   }

   /**
    * Scans all parameters in metadata order and returns the first whose name matches the given
    * name from offset, or null when none does.
    */
   protected ColumnMetadata findParameter (String name, int offset) throws Exception {
      MetadataList plist = getParameters();
      for (int i = 0, n = plist.size(); i < n; ++i) {
         ColumnMetadata p = (ColumnMetadata)(plist.columnAt(i));
         if (Strings.matchesAt(p.getName(), 0, name, offset)) {
            return p;
         }
      }
      return null;
   }

   /**
    * Each binding's field name is compared from its second character. On a match, the call
    * parameter at the same index is returned. A match whose index lies past the end of the call
    * parameter list is passed over and the scan continues.
    */
   protected ColumnMetadata findBindingParameter (String name, int offset) throws Exception {
      List<FilterCriteria> clist = getBindings();
      for (int i = 0, n = clist.size(); i < n; ++i) {
         if (Strings.matchesAt(clist.get(i).getFieldName(), 1, name, offset)) {
            MetadataList plist = getCallParameters();
            if (i < plist.size()) {
               return (ColumnMetadata)(plist.columnAt(i));
            }
         }
      }
      return null;
   }

   /**
    * Unlike findParameter, this searches only the call parameters. bindParameters passes offset 1
    * so the leading "?" of the argument text is left out of the comparison.
    */
   protected ColumnMetadata findOutputParameter (String name, int offset) throws Exception {
      MetadataList plist = getCallParameters();
      for (int i = 0, n = plist.size(); i < n; ++i) {
         ColumnMetadata p = (ColumnMetadata)(plist.columnAt(i));
         if (Strings.matchesAt(p.getName(), 0, name, offset)) {
            return p;
         }
      }
      return null;
   }

   /**
    * True when the procedure value equals an entry of the CreateSchemaProcedures setting after a
    * trailing ".rsb" is removed from the entry, so entry "makeschema.rsb" matches procedure
    * "makeschema". A missing setting or procedure name gives false.
    */
   private boolean isCreateSchemaProcedure() throws Exception {
      String[] createSchemaProcList = (String[])ConfigLookup.lookup(ConnectionProperty.CreateSchemaProcedures);

      if (createSchemaProcList == null) {
         return false;
      }

      SqlIdentifier procedureId = getProcedureIdentifier();
      if (procedureId == null || procedureId.getValue() == null) {
         return false;
      }

      for (int i=0; i<createSchemaProcList.length; ++i) {
         if (Strings.equalsSafe(procedureId.getValue(), stripRsbSuffix(createSchemaProcList[i]))) {
            return true;
         }
      }

      return false;
   }

   private int isSystemProcedure() {

      // Computed on the first call: the result starts as 1 and becomes 0 when the identifier's
      // value equals any listed system procedure name.
      if (-1 == systemCheckResult) {
         systemCheckResult = 1;
         SqlIdentifier procedureID = getProcedureIdentifier();

         if (null != procedureID) {
            for (String procName : systemProcedures) {
               if (Strings.equalsSafe(procName, procedureID.getValue()))
                  systemCheckResult = 0;
            }
         }
      }

      return systemCheckResult;
   }

   private QueryResult executeRsbScript() throws Exception {
      QueryResult retval = null;
      SqlIdentifier procedureID = getProcedureIdentifier();

      ProcedureLookup procLookup = new ProcedureLookup(connection, null);
      // The script is looked up as the procedure name plus ".rsb"; if no script is found, an error
      // names the procedure.
      ProcedureSchema schema = procLookup.findProcedure(procedureID.getValue() + "." + "rsb", 2);
      if (schema == null)
         throw StatementErrors.create(ErrorCategory.STMT, "The procedure '{0}' does not exist.", new Object[] { procedureID.getValue() });

      Hashtable params = new Hashtable();
      if (null != arguments) {
         int max = arguments.size();
         for (int i = 0; i < max; ++i) {
            Parameter param = arguments.get(i);
            // Arguments are keyed by their lower-cased text, with display strings as values, so a
            // later argument with the same key replaces an earlier one.
            params.put(param.getText().toLowerCase(), param.toDisplayString());
         }
      }

      ProcedureFrame mf = new ProcedureFrame();
      ApiRequest procedurePayload = procLookup.createRequest(params, mf);
      procLookup.execute(procedurePayload, schema);

      ResultSetBuilder builder = new ResultSetBuilder(connection, null);
      // The caller receives an empty result set with no columns and no rows, whatever the script
      // did.
      retval = (QueryResult) builder.fromRows(new FieldMetadata[0], new Vector()).getResultSet();

      return retval;
   }

   protected void loadMetadata () throws Exception {
      ensureInitialized();
      // A non-null parameters list means an earlier load has finished, so nothing is fetched
      // again.
      if (parameters != null) {
         return;
      }

      // In pass-through mode, the call parameters come only from getParamDefs, numbered from 1 in
      // their given order. The other three lists are left empty.
      if (isQueryPassThroughEnabled()) {
         this.callParameters = new MetadataList();
         int ordinalPos = 1;

         if (getParamDefs() != null) {
            for (ParamDef colSpec : getParamDefs()) {
               ColumnMetadata column =
                  new ColumnMetadata(
                     ordinalPos++,  //ordinal position
                     colSpec.name,  
                     "", "", "",    //table qualifiers          
                     colSpec.name,  
                     colSpec.sqlType,
                     colSpec.columnSize,
                     colSpec.decimalDigits,
                     colSpec.radix,
                     colSpec.position,
                     colSpec.nullable ? 1 : 0,
                     false,
                     null,
                     null,
                     null
                     );
               this.callParameters.add(column);
            }
         }
         this.parameters = new MetadataList(); 
         this.inputParameters = new MetadataList();
         this.bindings = new ArrayList<FilterCriteria>();
         return;
      }   

      try {
         SqlIdentifier procedureID = getProcedureIdentifier();
         // The identifier's name, alias and value serve as the catalog, schema and procedure name
         // for the metadata fetch.
         String catalog = procedureID.getName();		
         String schema = procedureID.getAlias();
         String name = procedureID.getValue();

         if (!skipMetadata) {
            this.parameters = new MetadataList(fetchColumnMetadata(catalog, schema, name));
            // For an overloaded procedure this narrows the fetched list to the one parameter set
            // that fits the call; see selectParameterSet.
            this.parameters = selectParameterSet(this.parameters);
            this.inputParameters = new MetadataList();

            //extract list of only input parameters
            if (parameters != null) {
               for (ColumnMetadata param : this.parameters.getColumns()) {
                  // An input parameter named "*" is not a real parameter: it sets wildcardFound
                  // and is dropped from parameters. Kinds 1, 4 and 2 count as inputs, the same
                  // kinds isInputParam accepts.
                  if ("*".equals(param.getName()) && param.getKind() == 1) {
                     this.wildcardFound = true;	
                     this.parameters.remove(param);
                  }
                  else if (param.getKind() == 1 || param.getKind() == 4 || param.getKind() == 2) {
                     this.inputParameters.add(param);
                  }
               }
            }
         }
      } catch (Exception e) {
         // Any failure while fetching or selecting is rethrown as a statement error that wraps the
         // cause.
         throw StatementErrors.create(e, ErrorCategory.STMT);
      }

      // For statements other than EXEC, input parameters are paired by position with the
      // statement's expressions. Only an expression with a field name adds its parameter to
      // callParameters and itself to bindings. Inputs beyond the expressions must be optional or
      // carry a default. For example, with three inputs and two expressions, a required third
      // input with no default fails the count check.
      if (statement != null && statement.getStatement() != null && statement.getType() != QueryType.EXEC) {
         int inParams = inputParameters != null ? inputParameters.size() : 0;
         ExpressionList exprList = statement.getStatement().getChildren();
         callParameters = new MetadataList();
         bindings = new ArrayList<FilterCriteria>(inParams);
         for (int i = 0; i < inParams; i++) {
            if (i < exprList.size()) {
               FilterCriteria fc = (FilterCriteria)exprList.get(i);
               if (fc != null && fc.hasFieldName()) {
                  ColumnMetadata mdata = (ColumnMetadata)inputParameters.columnAt(i);
                  callParameters.add(mdata);
                  bindings.add(fc);
               }
            }
            else {
               ColumnMetadata mdata = (ColumnMetadata)inputParameters.columnAt(i);
               if (mdata.isRequired() && mdata.getAttribute("default") == null) {
                  throw StatementErrors.create(ErrorCategory.STMT, 
                     "The number of parameters specified does not match the number of required parameters to execute this procedure.");
               }
            }
         }
      }
      else {
         // for EXEC queries, return all the input parameters
         callParameters = inputParameters;
         // This branch also covers a missing statement or statement body. With bindings empty,
         // findBindingParameter never matches.
         bindings = new ArrayList<FilterCriteria>();
      }
   }

   /**
    * Both AllowQueryPassThroughForSP and QueryPassthrough must be on; each defaults to off.
    */
   private boolean isQueryPassThroughEnabled () {
      return (connection.getBoolean(ConnectionProperty.AllowQueryPassThroughForSP, false) 
            && connection.getBoolean("QueryPassthrough", false));
   }

   /**
    * Splits the metadata into runs of consecutive elements that share a group key, one run per
    * overload. Kinds 0, 5 and 3 still open or continue a run but are left out of its set. With one
    * set or none, the original list is returned whole, including those kinds. Otherwise the first
    * set whose size equals the number of statement expressions wins: sets of sizes 2 and 3 with
    * three expressions select the second.
    */
   private MetadataList selectParameterSet (MetadataList originalList) throws Exception {            
      List<ColumnMetadata> metaList = originalList.getColumnList();
      List<List<ColumnMetadata>> sets = new ArrayList<List<ColumnMetadata>>();
      List<ColumnMetadata> activeSet = null;
      String group = null;
      boolean skipColumn;

      for (int i=0; i<metaList.size(); i++) {
         ColumnMetadata element = metaList.get(i);
         skipColumn =
            (element.getKind() == 0 ||
               element.getKind() == 5 ||
               element.getKind() == 3);

         // Requiring i > 0 makes the first element always open a set. Without it, group starts as
         // null and would match an element whose key is null.
         if (i > 0 && Strings.equalsSafe(group, element.getGroupKey())) {
            if (!skipColumn)
               activeSet.add(element);
         }
         else {
            // start new parameter set
            group = element.getGroupKey();
            activeSet = new ArrayList<ColumnMetadata>(metaList.size());
            if (!skipColumn)
               activeSet.add(element);
            sets.add(activeSet);
         }
      }

      if (sets.size() <= 1)
         return originalList;

      // Reached only with two or more sets, and it needs the statement body to count the supplied
      // expressions.
      ExpressionList exprList = this.statement.getStatement().getChildren();
      for (int i=0; i<sets.size(); i++) {
         List<ColumnMetadata> set = sets.get(i);
         if (exprList.size() == set.size())
            return new MetadataList(set.toArray(new ColumnMetadata[set.size()]));
      }

      // we have more than one set and didn't match any
      throw StatementErrors.create(ErrorCategory.STMT, 
         "The number of parameters specified does not match the number of required parameters to execute this procedure.");	
   }

   /**
    * If object name ends with ".rsb", the extension is removed.
    * 
    * @param procedureName name of object.
    * @return object name without the ".rsb" file extension.
    */
   private static String stripRsbSuffix(String procedureName) {
      // 4 is the length of ".rsb", so "makeschema.rsb" becomes "makeschema".
      if (Strings.endsWith(procedureName, ".rsb", true)) { 
         return procedureName.substring(0, procedureName.length() - 4);
      }

      return procedureName;
   }   

   /**
    * Create a call statement from a list of named parameters.
    * 
    * @param context The query parse context.
    * @param id The object name for the call statement.
    * @param columns Parameters of the stored procedure.
    * @param exprList Parameters to map onto the input parameters of the call statement.
    * @return The call statement.
    * @throws Exception Conversion to call failed.
    */						
   public static CallStatement buildCall(ParseContext context, SqlIdentifier id, MetadataList columns, ElementList exprList) throws Exception {
      // Keys are lower-cased so buildCallFromMap can match them against lower-cased metadata
      // names. Null entries are skipped, and an argument name missing from the metadata is an
      // error. Each map value is a FilterCriteria built from the argument's name.
      HashMap<String,FilterCriteria> parameters = new HashMap<String,FilterCriteria>();

      for (Parameter element : exprList) {
         if (element == null) {
            continue;
         }

         String name = element.getText();
         if (columns.hasName(name)) {
            parameters.put(name.toLowerCase(), new FilterCriteria(name));
         }
         else {
            throw StatementErrors.create(ErrorCategory.STMT, "The parameter '{0}' does not exist.", new Object[] { name });
         }
      }
   
      return buildCallFromMap(context, id, columns, parameters);
   }

   public static CallStatement buildCallFromSet 
      (ParseContext context, 
       SqlIdentifier id, 
       MetadataList columns, 
       ParameterSet parameters) throws Exception {

      ExpressionList exprList = parameters.getArguments();
      boolean positional;
      if (exprList.size() == 0) {
         //no parameters, EXEC works the same as CALL using positional notation.
         positional = true;
      }
      else {
         String name = ((FieldExpression2)exprList.get(0)).getName();
         positional = Strings.isBlank(name);
      }
      
      if (positional) {
         return buildCallFromExec(context, id, columns, exprList);
      }

      HashMap<String,FilterCriteria> map = new HashMap<String,FilterCriteria>();
      for (FieldExpression element : (ExpressionList<FieldExpression>) exprList) {
         if (Strings.isBlank(element.getName())) {
            // A blank name after a named first argument means the notations are mixed, which is
            // rejected.
            throw StatementErrors.create(ErrorCategory.STMT, "Error converting EXEC query to CALL syntax: {0}", new Object[] { "Cannot mix named and positional EXEC parameters" });
         }
         
         String name = element.getName().toLowerCase();
         if (name.startsWith("@")) {
            name = name.substring(1);
         }
         // If two arguments map to the same key, the later one overwrites the earlier.
         map.put(name, (FilterCriteria) element.getElement());
      }

      return buildCallFromMap(context, id, columns, map);
   }

   private static CallStatement buildCallFromMap(ParseContext context, SqlIdentifier id, MetadataList columns, HashMap<String,FilterCriteria> parameters) throws Exception  {
   
      CallStatement call = new CallStatement(context);
      call.setIdentifier(id);
      call.setProcedureName(id.getValue());

      ExpressionList exprList = new ExpressionList();
      // The argument list follows the metadata order and covers input parameters only. For inputs
      // (a, b, c) with arguments for a and c, the result is a's expression, a null value, then c's
      // expression. Arguments that name non-input parameters are dropped.
      for (int i = 0; i < columns.size(); i++) {
         if (isInputParam(columns.getColumn(i))) {
            String name = columns.nameAt(i).toLowerCase();
            // use the supplied argument for the parameter, otherwise pass a null value
            if (parameters.containsKey(name)) {
               exprList.add(parameters.get(name));
            }
            else {
               exprList.add(new FilterCriteria(Value.nullValue()));
            }
         }
      }

      call.setParameters(exprList);
      return call;
   }
   
   private static CallStatement buildCallFromExec(
      ParseContext context, 
      SqlIdentifier id, 
      MetadataList columns, 
      ExpressionList<FieldExpression> argList) 
         throws Exception {
      
      CallStatement call = new CallStatement(context);
      call.setIdentifier(id);
      call.setProcedureName(id.getValue());

      // The input count limits how many positional arguments are taken and how many null
      // placeholders are added afterwards.
      int inParams = 0;
      for (int i = 0; i < columns.size(); i++) {
         if (isInputParam(columns.getColumn(i))) {
            inParams++;
         }
      }
      
      ExpressionList exprList = new ExpressionList();
      for (FieldExpression arg : argList) {
         if (inParams == 0) {
            // EXEC arguments beyond the input parameter count are ignored
            continue;
         }
         inParams--;
         // The blank-name check runs only for arguments within the input count, so a named
         // argument beyond that count is ignored rather than rejected.
         if (!Strings.isBlank(arg.getName())) {
            throw StatementErrors.create(ErrorCategory.STMT, "Error converting EXEC query to CALL syntax: {0}", new Object[] { "Cannot mix named and positional EXEC parameters" });
         }
         exprList.add((FilterCriteria) arg.getElement());
      }
      
      // pad out the list with null value place holders to the input 
      // params count.  Put in nulls for all remaining input params.
      while (inParams > 0) {
         exprList.add(new FilterCriteria(Value.nullValue()));
         inParams--;
      }
      
      call.setParameters(exprList);
      return call;
   }

   /**
    * Kinds 1, 4 and 2 are the input kinds; loadMetadata uses the same three kinds when filling
    * inputParameters.
    */
   private static boolean isInputParam (ColumnMetadata c) {
      return 
         c.getKind() == 1 ||
         c.getKind() == 4 ||
         c.getKind() == 2;
   }   
}
