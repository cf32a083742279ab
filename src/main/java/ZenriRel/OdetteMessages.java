/*
 * Maps numeric codes for protocol commands, aborts and file errors to readable text, and formats
 * codes as two-digit strings. Each lookup is a switch on a fixed table with its own fallback for
 * unknown codes: a default text, an empty string or the number itself. createTempFile reserves a
 * uniquely named path, optionally in a given directory and under a given base name.
 * resolveBlockSize picks a block size from a mode value, a record-format flag and a requested
 * size. All members are static and hold no state; only createTempFile synchronizes, on a lock the
 * caller supplies.
 */
package ZenriRel;

import java.io.File;

class OdetteMessages {

    /**
     * Formats 1..12 as a two-digit code; any other value becomes "99".
     */
    public static String twoDigitString(int acodeInt) {
        // Examples: 7 gives 07, 11 gives 11, and 0, 13 or -1 all give 99.
        if (acodeInt >= 1 && acodeInt <= 9) {
            return "0" + acodeInt;
        } else if (acodeInt >= 10 && acodeInt <= 12) {
            return "" + acodeInt;
        } else {
            return "99";
        }
    }

    public static String abortReasonText(int errCode, String errReason) {
        // A non-empty reason text from the caller takes priority; the table below is used only
        // when it is null or empty.
        if (errReason != null && errReason.length() > 0) {
            return errReason;
        } else {
            switch (errCode) {
            case 1:
                return "Command not recognised.";
            case 2:
                return "Protocol violation.";
            case 3:
                return "User code not known.";
            case 4:
                return "Invalid password.";
            case 5:
                return "Local site emergency close down.";
            case 6:
                return "Command contained invalid data.";
            case 7:
                return "Exchange Buffer size error.";
            case 8:
                return "Resources not available.";
            case 9:
                return "Time out.";
            case 10:
                return "Mode or capabilities incompatible.";
            case 11:
                return "Invalid challenge response.";
            case 12:
                return "Secure authentication requirements incompatible.";
            // 99 and any unlisted code give the same text, e.g. 42 also yields the unspecified
            // message.
            case 99:
                return "Unspecified Abort code.";
            default:
                return "Unspecified Abort code.";
            }
        }
    }

    public static String twoDigitOrDefault(int c) {

        try {
            // Only 1 to 6 and 10 to 20 are kept, the same codes fileErrorText knows; 7, 8 and 9
            // fall to 99 like any other value. Examples: 4 gives 04, 15 gives 15, 8 gives 99.
            if (c >= 1 && c <= 6) {
                return "0" + c;
            } else if (c >= 10 && c <= 20) {
                return "" + c;
            } else {
                return "99";
            }
        } catch (Exception e) {
            return "99";
        }
    }

    public static String parseFileErrorCode(String errCode) {

        // A missing code is treated as 99, so null or empty input yields the unspecified reason
        // text.
        if (errCode == null || errCode.length() == 0) {
            errCode = "99";
        }

        try {
            // Non-numeric input such as ab is returned unchanged; a numeric code not in the table,
            // such as 7, returns an empty string from fileErrorText.
            return fileErrorText(Integer.parseInt(errCode));
        } catch (Exception e) {
            return errCode;
        }

    }

    /**
     * Codes 7 to 9 are not assigned; any unknown code gives an empty string rather than a default
     * message.
     */
    public static String fileErrorText(int i) {
        switch (i) {
        case 1:
            return "Invalid filename.";
        case 2:
            return "Invalid destination.";
        case 3:
            return "Invalid origin.";
        case 4:
            return "Storage record format not supported.";
        case 5:
            return "Maximum record length not supported.";
        case 6:
            return "File size is too big.";
        case 10:
            return "Invalid record count.";
        case 11:
            return "Invalid byte count.";
        case 12:
            return "Access method failure.";
        case 13:
            return "Duplicate file.";
        case 14:
            return "File direction refused.";
        case 15:
            return "Cipher suite not supported.";
        case 16:
            return "Encrypted file not allowed.";
        case 17:
            return "Unencrypted file not allowed.";
        case 18:
            return "Compression not allowed.";
        case 19:
            return "Signed file not allowed.";
        case 20:
            return "Unsigned file not allowed.";
        case 99:
            return "Unspecified reason.";
        default:
            return "";
        }

    }

    /**
     * The same table as fileErrorText plus codes 21 to 23; unknown codes also give an empty
     * string.
     */
    public static String extendedFileErrorText(int i) {
        switch (i) {
        case 1:
            return "Invalid filename.";
        case 2:
            return "Invalid destination.";
        case 3:
            return "Invalid origin.";
        case 4:
            return "Storage record format not supported.";
        case 5:
            return "Maximum record length not supported.";
        case 6:
            return "File size is too big.";
        case 10:
            return "Invalid record count.";
        case 11:
            return "Invalid byte count.";
        case 12:
            return "Access method failure.";
        case 13:
            return "Duplicate file.";
        case 14:
            return "File direction refused.";
        case 15:
            return "Cipher suite not supported.";
        case 16:
            return "Encrypted file not allowed.";
        case 17:
            return "Unencrypted file not allowed.";
        case 18:
            return "Compression not allowed.";
        case 19:
            return "Signed file not allowed.";
        case 20:
            return "Unsigned file not allowed.";
        case 21:
            return "Invalid file signature.";
        case 22:
            return "File decryption failure.";
        case 23:
            return "File decompression failure.";
        case 99:
            return "Unspecified reason.";
        default:
            return "";
        }

    }

    /**
     * Uses a numbering of its own, e.g. 11 is the filename error here but 1 in fileErrorText;
     * unknown codes echo the number, so 7 gives Unknown reason(7).
     */
    public static String reasonText(int i) {
        switch (i) {
        case 3:
            return "User code not known";
        case 4:
            return "Invalid password";
        case 9:
            return "Unspecified reason";
        case 11:
            return "Invalid file name";
        case 12:
            return "Invalid destination";
        case 13:
            return "Invalid origin";
        case 14:
            return "Invalid storage record format.";
        case 15:
            return "Maximum record length not supported.";
        case 16:
            return "File size too big.";
        case 20:
            return "Invalid record count.";
        case 21:
            return "Invalid byte count.";
        case 22:
            return "Access method failure.";
        case 23:
            return "Duplicate file.";
        case 24:
            return "File direction refused.";
        case 25:
            return "Cipher suite not supported.";
        case 26:
            return "Encrypted file not allowed.";
        case 27:
            return "Unencrypted file not allowed.";
        case 28:
            return "Compression not allowed.";
        case 29:
            return "Signed file not allowed.";
        case 30:
            return "Unsigned file not allowed";
        case 31:
            return "File signature not valid.";
        case 32:
            return "File decompression failed.";
        case 33:
            return "File decryption failed.";
        case 34:
            return "File processing failed.";
        case 35:
            return "Not delivered to recipient.";
        case 36:
            return "Not acknowledged by recipient.";
        case 50:
            return "Transmission stopped by the operator.";
        case 90:
            return "File size incompatible with recipient's protocol version.";
        case 99:
            return "Unspecified reason.";
        default:
            return "Unknown reason(" + i + ")";
        }
    }

    public static int certificateOperationCode(String operation) {
        // operation must be non-null since equals is called on it; matching is exact and
        // case-sensitive, and any other text gives -1.
        if (operation.equals("ODETTE_CERTIFICATE_REQUEST")) {
            return 0;
        } else if (operation.equals("ODETTE_CERTIFICATE_REPLACE")) {
            return 1;
        } else if (operation.equals("ODETTE_CERTIFICATE_DELIVER")) {
            return 2;
        } else {
            return -1;
        }
    }

    // Codes are the ODETTE command identifier characters
    public static String commandName(int code) {
        // Starts as the decimal code, so an unlisted value such as 71 is returned as 71.
        String commandName = code + "";
        switch (code) {
        // Each case is the character code of the command letter, e.g. 68 is D for DATA and 50 is
        // the digit 2 for SFPA.
        case 50:
            commandName = "SFPA (Start File Positive Answer)";
            break;
        case 51:
            commandName = "SFNA (Start File Negative Answer)";
            break;
        case 52:
            commandName = "EFPA (End File Positive Answer)";
            break;
        case 53:
            commandName = "EFNA (End File Negative Answer)";
            break;
        case 65:
            commandName = "AUCH (Authentication Challenge)";
            break;
        case 67:
            commandName = "CDT (Set Credit)";
            break;
        case 68:
            commandName = "DATA (Data Exchange Buffer)";
            break;
        case 69:
            commandName = "EERP (End to End Response)";
            break;
        case 70:
            commandName = "ESID (End Session)";
            break;
        case 72:
            commandName = "SFID (Start File)";
            break;
        case 73:
            commandName = "SSRM (Start Session Ready Message)";
            break;
        case 74:
            commandName = "SECD (Security Change Direction)";
            break;
        case 78:
            commandName = "NERP (Negative End Response)";
            break;
        case 80:
            commandName = "RTR (Ready To Receive)";
            break;
        case 82:
            commandName = "CD (Change Direction)";
            break;
        case 83:
            commandName = "AURP (Authentication Response)";
            break;
        case 84:
            commandName = "EFID (End File)";
            break;
        case 88:
            commandName = "SSID (Start Session)";
            break;
        }
        return commandName;
    }

    /**
     * @param tmpDir   Directory to place the temporary file in, or empty for the default
     * 
     * @param fileName In bound or out bound file name
     * 
     * @param lock     Object to synchronize on
     * 
     * @return full path to temp file to be created
     */
    public static String createTempFile(String tmpDir, String fileName, Object lock) throws ApiException {
        // The caller's lock serializes the whole create, move and delete sequence, so concurrent
        // callers sharing that lock cannot interleave these steps.
        synchronized (lock) {

            // The temp file service supplies the starting name and location.
            File outTempFile = TempFiles.getInstance().newTempFile();

            // tmpDir must be non-null; an empty string keeps the file where the temp service put
            // it.
            if (tmpDir.length() > 0) {
                File destTemp = new File(FilePaths.join(tmpDir, outTempFile.getName()));

                if (FileMover.move(outTempFile, destTemp)) {
                    outTempFile = destTemp;
                } else {
                    // On a failed move the temp file is removed before the error is thrown.
                    outTempFile.delete();
                    throw new ApiException(304, "Failed to create the temporary file \"" + destTemp.getName()
                            + "\" in the directory \"" + tmpDir + "\".");
                }

            }
            if (fileName.length() > 0) {
                // Only the last path element is used, e.g. in/ORDERS.TXT becomes ORDERS.TXT,
                // placed beside the current temp file.
                fileName = new File(fileName).getName();
                File finalFile = new File(FilePaths.join(outTempFile.getParent(), fileName));

                // Only in the default temp location is an existing file of that name deleted
                // before the move; inside a given tmpDir it is left in place.
                if (tmpDir.length() == 0 && finalFile.exists()) {
                    try {
                        finalFile.delete();
                    } catch (Exception e) {
                        // ignored, the output file gets overwritten
                    }
                }
                if (FileMover.move(outTempFile, finalFile)) {
                    outTempFile = finalFile;
                } else {
                    outTempFile.delete();
                    throw new ApiException(304, "Failed to create the temporary file \"" + finalFile.getName()
                            + "\" in the directory \"" + tmpDir + "\".");

                }

            }

            // The path is captured and the file removed, so the caller gets a free path to create
            // a file at, not an existing file.
            String fPath = outTempFile.getAbsolutePath();
            outTempFile.delete();

            // Without a file name the current millisecond count is appended to the temp path, so
            // the returned name differs from the deleted temp file.
            return fileName.length() > 0 ? fPath : fPath + System.currentTimeMillis();
        }

    }

    public static int resolveBlockSize(int allowSSFID, boolean recordFormat, int blockSize) {

        // Modes 0 and 1 never use a block size, and for other modes a record format also forces 0.
        // Examples: (1,false,512) gives 0, (2,false,0) gives 4096, (3,false,1024) gives 1024,
        // (4,false,0) gives 0.
        if (allowSSFID == 0 || allowSSFID == 1) {
            return 0;
        } else {

            if (recordFormat) {
                return 0;
            } else if (allowSSFID == 2 || allowSSFID == 3) {
                // default to a 4K block size when none is given
                if (blockSize == 0)
                    return 4096;
            }

            return blockSize;

        }

    }

    public static void deleteFile(String fileName) {
        try {
            // File.delete reports failure by returning false, which is ignored, and any exception
            // is swallowed, so a missing file is not an error.
            new File(fileName).delete();
        } catch (Exception e) {

        }
    }

}
