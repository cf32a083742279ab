package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class containing static helper methods for file I/O operations.
 * Provides validation, content reading, path handling, walking, and error formatting.
 */
public class FileOps {

    /**
     * Reads the entire content of a file as a string.
     *
     * @param parentContext the parent context
     * @param fullPath the full path to the file
     * @return the file content as a string
     * @throws ParseException if the file cannot be read
     */
    public static String readFileContent(ApiRequest parentContext, String fullPath)
            throws ParseException {
        File file;

        // First, see if the file exists
        file = new File(fullPath);
        if (!StringUtils.fileExists(file)) {
            // The file couldn't be found
            throw ErrorFactory3.dataSourceException("Could not locate the file specified in the FullPath.");
        }

        byte[] output;
        // Read the contents of file stream.
        output = PathUtils.readBytes(parentContext, fullPath, 2);
        return StringUtils.bytesToString(output);
    }

    /**
     * Reads the entire content of an input stream as a string.
     *
     * @param source the input stream to read from
     * @return the stream content as a string
     * @throws ParseException if the stream cannot be read
     */
    public static String readStream(InputStream source) throws ParseException {
        byte[] byteFile = StringUtils.readBytes(source);
        return StringUtils.bytesToString(byteFile);
    }

    /**
     * Extracts the file name (without path) from a full path.
     *
     * @param fullPath the full path to the file
     * @return the file name without the directory path
     * @throws ParseException if the file cannot be found
     */
    public static String getFileName(String fullPath) throws ParseException {
        File file;

        // First, see if the file exists
        file = new File(fullPath);
        if (!StringUtils.fileExists(file)) {
            // The file couldn't be found
            throw ErrorFactory3.dataSourceException("Could not locate the file specified in the FullPath: {0}", fullPath);
        }

        // We have a valid file and can return the name.
        return file.getName();
    }

    /**
     * Validates that either FullPath or FolderPath is specified (not both).
     *
     * @param parentContext the parent context
     * @param fullPath the full path property
     * @param folderPath the folder path property
     * @throws ParseException if both properties are set
     */
    public static void validatePathSpecified(ApiRequest parentContext,
                                             String fullPath,
                                             String folderPath)
            throws ParseException {
        if (!StringUtils.isNullOrEmpty(fullPath) && !StringUtils.isNullOrEmpty(folderPath)) {
            // We can't accept them both.
            throw ErrorFactory3.queryError(parentContext, "Please specify either a FolderPath or FullPath and not both.");
        }
    }

    /**
     * Checks if the diskio entitlement is enabled.
     *
     * @param context the connection context
     * @param methodName the method name for error reporting
     * @param fullPath the full path property
     * @param folderPath the folder path property
     * @throws ParseException if the entitlement is not enabled and a path is specified
     */
    public static void checkDiskIoStatus(BindOptions context,
                                         String methodName,
                                         String fullPath,
                                         String folderPath)
            throws ParseException {
        // If neither is present then we can continue
        if (!StringUtils.isNullOrEmpty(fullPath) || !StringUtils.isNullOrEmpty(folderPath)) {
            // One was specified, so we need to see if it's allowed
            context.checkEntitlement("diskio", methodName);
        }
    }

    /**
     * Lists files in a folder matching the wildcard pattern.
     *
     * @param folder the folder path
     * @return array of file names matching the pattern
     * @throws ParseException if the folder cannot be read or no files are found
     */
    public static String[] listFiles(String folder) throws ParseException {
        String[] files = null;

        try {
            files = StringUtils.listFiles(folder, "*");

            if (files.length == 0) {
                throw ErrorFactory3.dataSourceException("No files found in the specified folder path: {0}", folder);
            }

        } catch (IOException iox) {
            throw ErrorFactory2.dataSourceException(iox);
        }

        return files;
    }

    /**
     * Searches for files matching a wildcard pattern and returns their metadata.
     *
     * @param parentContext the parent context
     * @param context the connection context
     * @param pattern the search pattern (may contain wildcards)
     * @return array of PropertyMap objects representing matching files
     * @throws ParseException if the search fails
     */
    public static PropertyMap[] searchFiles(ApiRequest parentContext,
                                           BindOptions context,
                                           String pattern)
            throws ParseException {
        String dir = parentContext.getDirectory(pattern);
        if (!StringUtils.isNullOrEmpty(dir)) {
            try {
                PropertyMap[] result;
                result = TableLoader.loadTables(
                        context.getTempTable(),
                        dir,
                        pattern,
                        null,
                        false,
                        true
                );
                if (result != null && result.length > 0) {
                    return result;
                }
            } catch (Exception e) {
                throw ErrorFactory2.dataSourceException(e);
            }
        }
        return new PropertyMap[] { parentContext.getProperties() };
    }

    /**
     * Reads the entire content of a file specified by path.
     *
     * @param fullPath the full path to the file
     * @return the file content as a string
     * @throws ParseException if the file cannot be read
     */
    public static String readFile(String fullPath) throws ParseException {
        String base64 = "";

        try {
            base64 = StringUtils.loadFile(fullPath);
        } catch (Exception io) {
            throw ErrorFactory2.dataSourceException(io);
        }

        return base64;
    }

    /**
     * Determines which input source to use based on provided parameters.
     *
     * @param parentContext the parent context
     * @param base64Data the base64-encoded data (may be null or empty)
     * @param fullPath the full path to a file (may be null or empty)
     * @param stream the input stream (may be null)
     * @return the InputSourceType indicating which source to use
     * @throws ParseException if no valid input source is specified
     */
    public static InputSourceType resolveInputSource(ApiRequest parentContext,
                                                     String base64Data,
                                                     String fullPath,
                                                     InputStream stream)
            throws ParseException {
        if (!StringUtils.isNullOrEmpty(base64Data)) {
            return InputSourceType.Data;
        }

        if (stream != null) {
            return InputSourceType.Stream;
        }

        if (!StringUtils.isNullOrEmpty(fullPath)) {
            return InputSourceType.LocalFile;
        }

        throw ErrorFactory3.queryError(parentContext, "You must specify either the Base64Data/Content " +
                "and the file name or the FullPath/FolderPath input.");
    }

    /**
     * Builds an error message from error status code list in PropertyMap.
     *
     * @param map the PropertyMap containing error information
     * @return formatted error message string, or null if no errors
     */
    public static String buildErrorMessage(PropertyMap map) throws ParseException {
        int slist = map.getCount("errors.statuscode");
        if (slist == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < slist; i++) {
            if (i > 0) {
                sb.append("; ");
            }
            sb.append(map.getValue("errors.statuscode", i));
            sb.append(": ");
            sb.append(map.getValue("errors.message", i));
        }
        return sb.toString();
    }

}
