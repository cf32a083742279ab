/*
 * Maps English message text to the text returned for Japanese requests. The constructor builds the
 * table once, keyed by the exact English string, and translate consults it only when the requested
 * language equals the registry's Japanese constant. Most entries map a message to itself and so
 * return the same English text. Japanese values appear only in the block starting at the
 * duplicate-database message. The static INSTANCE is the catalog that format and messageBuilder
 * pass to LocalizationRegistry and LocalizedText.Builder together with the caller's arguments.
 */
package ZenriRel;

import java.util.Hashtable;

// メッセージの日本語訳を提供する
public class MessageCatalog implements Translator {
    /**
     * Shared catalog used by format and messageBuilder. The constructor is protected, so other
     * code reaches the table through this field or through a subclass.
     */
    public static MessageCatalog INSTANCE = new MessageCatalog();
    /**
     * Keyed by exact English text, so a lookup matches only when punctuation, spacing and line
     * breaks agree character for character. Hashtable rejects null keys and values, so every entry
     * needs both strings, and a null lookup key throws.
     */
    private Hashtable<String, String> messages = null;

    /**
     * Fills the whole table eagerly. Because INSTANCE is created in a static initializer, this
     * runs when the class is first initialized, and nothing in this class writes to the table
     * afterwards.
     */
    protected MessageCatalog() {
        messages = new Hashtable<String, String>();
        // An entry whose value equals its key gives the same result as having no entry, because
        // translate falls back to the input text.
        messages.put("The remoting daemon can not be started.",
                "The remoting daemon can not be started.");
        // translate never substitutes arguments. It returns the value with {0} still in place, and
        // the arguments given to format or messageBuilder travel alongside it.
        messages.put("The MySQL Remoting feature is only available with a server license of the {0}.",
                "The MySQL Remoting feature is only available with the a server license of the {0}.");
        messages.put("The TDS Remoting feature is only available with an Enterprise server license of the {0}.",
                "The TDS Remoting feature is only available with an Enterprise server license of the {0}.");
        // Keys without placeholders are looked up as fixed sentences. Passing a message that
        // already has values inserted will not find its entry.
        messages.put("The variable name cannot be empty.", "The variable name cannot be empty.");
        messages.put("Unknown command.", "Unknown command.");
        messages.put("The connection is not open.", "The connection is not open.");
        messages.put("The database name cannot be empty.", "The database name cannot be empty.");
        messages.put("The connection string cannot be empty.", "The connection string cannot be empty.");
        messages.put("The provider prefix cannot be empty.", "The provider prefix cannot be empty.");
        messages.put("The connection cannot be null.", "The connection cannot be null.");
        messages.put("The property bag cannot be null.", "The property bag cannot be null.");
        messages.put("The SQL text cannot be null.", "The SQL text cannot be null.");
        messages.put("The procedure name cannot be null.", "The procedure name cannot be null.");
        messages.put("The function name cannot be null.", "The function name cannot be null.");
        messages.put("The parameters cannot be null.", "The parameters cannot be null.");
        messages.put("The schema database cannot be null.", "The schema database cannot be null.");
        messages.put("No database selected.", "No database selected.");
        messages.put("Database Changed.", "Database Changed.");
        messages.put("No prepared SQL statement.", "No prepared SQL statement.");
        // The key contains literal CRLF breaks and the spaces before them. The caller's text must
        // reproduce them exactly for this entry to be found.
        messages.put("Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\n"
                + "For example, \r\n"
                + "set @param1=123 \r\n"
                + "call myproc(@param1)", "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\n"
                + "For example, \r\n"
                + "set @param1,123 \r\n" + "call myproc(@param1)");
        messages.put("The type of the parameters specified is not valid.", "The type of the parameters specified is not valid.");
        messages.put("The number of parameters specified is not valid.", "The number of parameters specified is not valid.");
        messages.put("The parameter '{0}' could not be found.", "The parameter '{0}' could not be found.");
        // Protocol and packet errors from here down are ordinary entries; translate treats them
        // exactly like the configuration messages above.
        messages.put("Handshake is necessary for communication.", "Handshake is necessary for communication.");
        messages.put("The column index is not supported from nonquery result.", "The column index is not supported from nonquery result.");
        messages.put("The statement is not prepared.", "The statement is not prepared.");
        messages.put("No current row.", "No current row.");
        messages.put("Invalid row packet.", "Invalid row packet.");
        messages.put("Invalid column count.", "Invalid column count.");
        messages.put("Invalid packet header.", "Invalid packet header.");
        messages.put("Invalid packet size.", "Invalid packet size.");
        messages.put("Invalid handshake authentication packet, {0}.", "Invalid handshake authentication packet, {0}.");
        messages.put("The protocol version must greater than 4.1.", "The protocol version must greater than 4.1.");
        messages.put("The driver supports only version 10 of the protocol.", "The driver supports only version 10 of the protocol.");
        messages.put("Invalid authentication switch request packet", "Invalid authentication switch request packet");
        messages.put("Too many authentication plugin negotiations.", "Too many authentication plugin negotiations.");
        // The value is worded differently from its key, so a Japanese-language request returns the
        // alternative English wording rather than the input.
        messages.put("EOF packet expected.", "Expect an EOF packet.");
        messages.put("Invalid response packet from server.", "Invalid response packet from server.");
        messages.put("No expected response packet from server.", "No expected response packet from server.");
        messages.put("Error creating handshake initialization packet.", "Error creating handshake initialization packet.");
        messages.put("Error creating EOF packet.", "Error creating EOF packet.");
        messages.put("Error creating field packet.", "Error creating field packet.");
        messages.put("Error creating data packet.", "Error creating data packet.");
        messages.put("Error creating result set header packet.", "Error creating result set header packet.");
        // This key has no trailing period. A caller that adds one misses the entry and gets its
        // own text back.
        messages.put("Cannot list fields for table", "Cannot list fields for table");
        messages.put("The operation timed out.", "The operation timed out.");
        messages.put("Empty statement.", "Empty statement.");
        messages.put("Syntax error.", "Syntax error.");
        messages.put("The primary key must be the only criteria of SQL statement.", "The primary key must be the only criteria of SQL statement.");
        messages.put("LIKE or WHERE clause is missing.", "LIKE or WHERE clause is missing.");
        messages.put("FROM clause is missing.", "FROM clause is missing.");
        messages.put("The input parameter counts do not match.", "The input parameter counts do not match.");
        messages.put("No 'PROCEDURE' or 'FUNCTION' defines.", "No 'PROCEDURE' or 'FUNCTION' defines.");
        messages.put("The data packet cannot be null.", "The data packet cannot be null.");
        messages.put("Cannot read bytes from the stream.", "Cannot read bytes from the stream.");
        messages.put("Cannot write bytes to the stream.", "Cannot write bytes to the stream.");
        messages.put("No parser or statement.", "No parser or statement.");
        messages.put("The stream mode is expected.", "The stream mode is expected.");
        messages.put("Error creating auth switch request packet.", "Error creating auth switch request packet.");
        messages.put("The LIMIT clause for UPDATE is not supported.", "The LIMIT clause for UPDATE is not supported.");
        // Messages with several placeholders keep each numbered slot verbatim in the stored value.
        messages.put("The user {0} does not have the permission for {1}",
                "The user {0} does not have the permission for {1}");
        messages.put("Failure closing statement. Statement id: {0}, error: {1}",
                "Failure closing statement. Statement id: {0}, error: {1}");
        // From here to the log-period entry, the texts describe command-line options. They are
        // looked up the same way as error messages.
        messages.put("Display this help and exit.", "Display this help and exit.");
        messages.put("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.",
                "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.");
        messages.put("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.",
                "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.");
        messages.put("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.",
                "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.");
        messages.put("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.",
                "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.");
        // Defaults quoted in these texts, such as port 3306, 25 connections and a 20-second
        // timeout, are only words in the message. Nothing in this class sets or checks those
        // values.
        messages.put("The port number to use to listen for TCP/IP connections. The default is 3306.",
                "The port number to use to listen for TCP/IP connections. The default is 3306.");
        messages.put("The maximum number of allowed TCP/IP connections. The default value is 25 connections.",
                "The maximum number of allowed TCP/IP connections. The default value is 25 connections.");
        messages.put("The session timeout time in seconds. The default is 20.", "The session timeout time in seconds. The default is 20.");
        messages.put("The path of configuration file for the daemon.", "The path of configuration file for the daemon.");
        messages.put("The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.",
                "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
        messages.put("The path of the logfile.", "The path of the logfile.");
        // Numeric codes in these option texts, such as 1 and 2 for verbosity and 0 to 2 for the
        // log period, are prose only. No mapping from code to meaning is enforced here.
        messages.put("The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.",
                "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
        messages.put("The database to test the connection with. If this property is not specified, the default database is used.",
                "The database to test the connection with. If this property is not specified, the default database is used.");
        messages.put("Displays the NodeId of this machine.", "Displays the NodeId of this machine.");
        messages.put("Displays the version of the driver.", "Displays the version of the driver.");
        messages.put("Installs the license on this machine. This option will prompt you for the type of license and other details.",
                "Installs the license on this machine. This option will prompt you for the type of license and other details.");
        messages.put("Install remoting service.", "Install remoting service.");
        messages.put("Uninstall remoting service.", "Uninstall remoting service.");
        messages.put("Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily", 
            "Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily");
        messages.put("{0} remoting server starts.", "remoting server starts.");
        messages.put("Local port: {0}.", "Local port: {0}.");
        messages.put("Test connection successful.", "Test connection successful.");
        messages.put("The connection string must be specified.", "The connection string must be specified.");
        messages.put("The connection string is {0}.", "The connection string is {0}.");
        // A pair like {0}:{1} is stored as written, colon included, and is left for the formatter.
        messages.put("Incoming connection request from: {0}:{1}.", "Incoming connection request from: {0}:{1}.");
        messages.put("The {0} was successful: {1} results ({2} ms).", "The {0} was successful: {1} results ({2} ms).");
        messages.put("The query failed: '{0}'.", "The query failed: '{0}'.");
        messages.put("User {0} connected from {1}:{2}.", "User {0} connected from {1}:{2}.");
        messages.put("The client max packet size is {0}.", "The client max packet size is {0}.");
        messages.put("The DSN '{0}' does not exist.", "The DSN '{0}' does not exist.");
        messages.put("{0} remoting server is starting.", "{0} remoting server is starting.");
        messages.put("The remoting server can't write to the log file at '{0}'. Error: {1}.",
                "The remoting server can't write to the log file at '{0}'. Error: {1}.");
        messages.put("The data format of the value '{0}' is invalid for type '{1}'.",
                "The data format of the value '{0}' is invalid for type '{1}'.");
        messages.put("The table '{0}' doesn't exists.", "The table '{0}' doesn't exists.");
        // Entries from here through the SQL-failure message return Japanese text, apart from the
        // authentication-plugin and option messages. Those two stay English even for Japanese
        // requests.
        messages.put("The database '{0}' already exists.", "データベース'{0}'は既に存在しています。");
        messages.put("A privilege for the database '{0}' already exists.", "データベース'{0}'用の特権が既に存在しています。");
        messages.put("Unknown database '{0}'.", "不明なデータベース'{0}'。");
        messages.put("Unknown store procedure '{0}'.", "不明なストアドプロシージャ '{0}'。");
        messages.put("The packet '{0}' is not supported.", "パケット'{0}'はサポートされていません。");
        messages.put("The authentication plugin '{0}' is not supported.", "The authentication plugin '{0}' is not supported.");
        messages.put("The command '{0}' is not supported.", "コマンド'{0}'はサポートされていません。");
        messages.put("The function '{0}' is not supported.", "関数'{0}'はサポートされていません。");
        messages.put("The SQL statement '{0}' is not supported.", "SQLステートメント'{0}'はサポートされていません。");
        messages.put("The option '{0}' is not supported.", "The option '{0}' is not supported.");
        messages.put("Unrecognized keyword: '{0}'.", "未知のキーワード：'{0}'");
        messages.put("The variable '{0}' cannot be set.", "変数'{0}'が見つかりませんでした。");
        messages.put("The table '{0}' cannot be found.", "テーブル'{0}'が見つかりませんでした。");
        // The Japanese value places the table slot {1} before the column slot {0}. The index, not
        // the position in the text, ties each slot to its argument, so callers keep passing the
        // column first and the table second.
        messages.put("The column '{0}' cannot be found in table '{1}'.", "テーブル'{1}'に列'{0}'が見つかりませんでした。");
        messages.put("The column '{0}' cannot be found in result.", "結果に列'{0}'が見つかりませんでした。");
        // Both placeholders survive in the Japanese value, again with {1} written before {0}.
        messages.put("There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'", "SQL構文のエラーです。SQL '{1}'の正しい構文について、'{0}'の製品マニュアルをご参照ください。");
        messages.put("The index '{0}' is out of range.", "インデックス'{0}'は範囲外です。");
        messages.put("The operation '{0}' is denied by server.", "操作'{0}'はサーバーから却下されました。");
        messages.put("Access denied for user '{0}'@'{1}'. {2}", "ユーザー'{0}'@'{1}'.{2}に対して、アクセスが却下されました。");
        messages.put("Failure executing the SQL statement '{0}', {1}.", "SQLステートメント '{0}' の実行に失敗しました、{1}。");
        // From here on every entry maps to itself again, so Japanese requests get these messages
        // in English.
        messages.put("Invalid username or password.", "Invalid username or password.");
        messages.put("The Charset {0} is not supported", "The Charset {0} is not supported");
        messages.put("Session for user '{0}' has timed out.", "Session for user '{0}' has timed out.");
        messages.put("Idle Tcp connection for '{0}' has timed out.", "Idle Tcp connection for '{0}' has timed out.");
        // {0} is a byte count supplied by the caller; the table holds no limit of its own.
        messages.put("Packet larger than {0} bytes are not supported.", "Packet larger than {0} bytes are not supported.");
        messages.put("The property 'ConnectionAttributes' must be formatted as a comma-separated list of key-value pairs, for example: Attr1:Value1,Attr2:Value2",
            "The property 'ConnectionAttributes' must be formatted as a comma-separated list of key-value pairs, for example: Attr1:Value1,Attr2:Value2");
        messages.put("The connection has been closed.", "The connection has been closed.");
        messages.put("The query timed out. Please specify a larger value for QueryTimeout and try again.", 
            "The query timed out. Please specify a larger value for QueryTimeout and try again.");
        // Last entry. A new message needs its own put with the English key spelled exactly as
        // callers pass it; otherwise translate returns the input unchanged.
        messages.put("The 'Server' connection property is required.", "The 'Server' connection property is required.");
    }

    /**
     * Returns the input unless the language is the Japanese constant and the table holds a
     * non-empty value for the message. For example, the Japanese constant with "Unknown database
     * '{0}'." returns the Japanese text with {0} unfilled. Any other language, or a message absent
     * from the table, returns the argument as given. A null language throws from equals, and a
     * null message with the Japanese language throws from Hashtable.get.
     */
    @Override
    public String translate(String language, String message) {
        String result = message;
        // String.equals is case-sensitive, so a code that differs from the constant only in case
        // is not treated as Japanese.
        if (language.equals(LocalizationRegistry.JAPANESE_LANGUAGE)) {
            String translated = messages.get(message);
            // Covers both a missing key, where get returns null, and a stored value that the
            // StringUtils check treats as empty. Either way the original text is kept.
            if (!StringUtils.isEmpty(translated)) {
                result = translated;
            }
        }
        return result;
    }

    /**
     * Hands the shared INSTANCE, the message and the arguments to LocalizationRegistry and returns
     * whatever string it produces.
     */
    public static String format(String message, Object... args) {
        return LocalizationRegistry.getLocalizedMessage(INSTANCE, message, args);
    }

    /**
     * Creates a new LocalizedText.Builder bound to INSTANCE, the message and its arguments, and
     * returns that builder for the caller to finish.
     */
    public static LocalizedText.Builder messageBuilder(String message, Object... args) {
        return new LocalizedText.Builder().message(INSTANCE, message, args);
    }
}
