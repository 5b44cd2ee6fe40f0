/*
 * Converts a document type into Protobuf message text and compiles that text with an external
 * protoc process into a binary descriptor that is stored back on the document type.
 * doctypeToProtobuf hands the record to generateMessage, which writes one message per record and
 * recurses into inline and referenced records, using isValidPbName, isDuplicateField and
 * encodeISName to filter and rename fields. compileProto writes the text to a temporary .proto
 * file, locates protoc, runs it in the temp directory, collects its output, and on exit code 0
 * reads the produced descriptor. The three static flags are shared state, refreshed from
 * configuration at the start of each public entry point.
 */
package com.wm.util.coder;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility routines for compiling Protobuf to IntegrationServer representation.
 * The temporary files used during compilation are managed here.
 * <pre>
 * For debugging, set the following watt properties in your server.cnf file:
 * -- Debug ProtobufUtil
 * watt.debug.154=4
 * -- Set greater than 0 to keep intermediate files
 * -- Do not do this in production
 * watt.test.debug=10 
 * </pre>
 *
 */
public final class ProtobufUtil {

    /**
     * Read from watt.test.debug with a default of 0; any positive value turns on retainFiles.
     */
    static int debugparm = Config.getIntProperty(0, "watt.test.debug");
    /**
     * When true, the temporary .proto and .descriptor files are not deleted after compiling,
     * though deleteOnExit still removes them when the JVM exits.
     */
    static boolean retainFiles = (debugparm > 0);
    /**
     * Static and not final, so generateMessage logs according to the value set by the most recent
     * public call.
     */
    static boolean debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);

    /**
     * Generate the intermediate protobuf representation to be later compiled
     */
    public final static String doctypeToProtobuf(NSRecord docType) {
        // Re-reading the flags on each call lets a configuration change take effect without
        // reloading the class.
        debugparm = Config.getIntProperty(0, "watt.test.debug");
        retainFiles = (debugparm > 0);
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);
        StringBuffer proto = new StringBuffer();
        // Message reference hash by Message Name - empty at start
        HashMap<String, NSRecord> processedMessages = new HashMap<>();
        // The full name becomes both the top message name (after encoding) and the first key
        // recorded in processedMessages.
        String doctypeName = docType.getNSName().toString();
        if (doctypeName == null) {
            return null;
        }
        // The returned text holds the top message followed by every nested or referenced message
        // reached from it.
        generateMessage(doctypeName, docType, proto, processedMessages);
        return proto.toString();
    }

    /**
     * Compiles the protobuf definition with the protoc executable and stores
     * the resulting binary descriptor on the document type.
     *
     * @throws com.wm.util.coder.ProtoBufException
     */
    public final static void compileProto(NSRecord docType, String protodef) throws ProtoBufException {
        debugparm = Config.getIntProperty(0, "watt.test.debug");
        retainFiles = (debugparm > 0);
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);

        // Write the protobuf definition to a temporary file
        String tdir = System.getProperty("java.io.tmpdir");
        // Files.createTempFile also uses the default temporary directory named by java.io.tmpdir,
        // so setting this as protoc's working directory lets the command name the file without a
        // path.
        File tempDir = new File(tdir);
        Path tempProtoPath = null;

        byte[] descriptor = null;
        String doctypeName = docType.getNSName().toString();
        // This case throws an unchecked RuntimeException, not the declared ProtoBufException.
        if (doctypeName == null || protodef == null) {
            throw new RuntimeException("Missing doctypeName or protodef String");
        }

        // Called for its side effect; the result is unused
        docType.getNamespace();
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Lookup docType:" + doctypeName);
        }
        // The node name is only a prefix; createTempFile inserts a unique string before the
        // suffix, e.g. node HelloReply may give HelloReply8123.proto.
        String tempname = docType.getNSName().getNodeName().toString();
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Creating:" + tempname + ".proto in:" + tempDir.getAbsolutePath());
        }

        try {
            tempProtoPath = Files.createTempFile(tempname, ".proto");
            tempProtoPath.toFile().deleteOnExit();
            // The stem of the real file name, e.g. HelloReply8123, names both protoc's input and
            // its .descriptor output, which are found later by the same stem.
            tempname = tempProtoPath.getFileName().toString();
            tempname = tempname.replace(".proto", "");

            // The definition is written as UTF-8 bytes, overwriting the empty file createTempFile
            // made.
            Files.copy(
                    new ByteArrayInputStream(protodef.getBytes("UTF8")),
                    tempProtoPath,
                    StandardCopyOption.REPLACE_EXISTING);

            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Created=" + tempProtoPath.toString());
            }
        } catch (IOException ex2) {
            // Any failure creating or writing the file is reported as a compiler error carrying
            // the exception text.
            throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, ex2.toString(), CoderExceptionBundle.class.getClassLoader());
        }

        //Resolve where the protoc executable might live
        //ex. Anything with /IntegrationServer/instances/ in the path
        // pointing to anything named /common/bin/protoc
        String hdir = System.getProperty("user.dir");
        String instances = "IntegrationServer" + File.separator + "instances";
        String common = "common";
        String bin = "bin";
        // E.g. user.dir /opt/x/IntegrationServer/instances/default gives commonDir /opt/x/common;
        // hdir switches only if common/bin holds protoc or protoc.exe, otherwise the command
        // points at user.dir/bin/protoc.
        int idx = hdir.indexOf(instances);
        if (idx > -1) {
            String commonDir = hdir.substring(0, idx) + common;
            File protoc = new File(commonDir + File.separator + bin, "protoc");
            File protocExe = new File(commonDir + File.separator + bin, "protoc.exe");
            if (protoc.exists() || protocExe.exists()) {
                hdir = commonDir;
            }
        }

        // Setup the command, e.g.:
        // ..\common\bin\protoc --descriptor_set_out=HelloReply.descriptor HelloReply.proto
        String[] compilerCmd = new String[]{
            hdir + File.separator + bin + File.separator + "protoc",
            "--descriptor_set_out=" + tempname + ".descriptor",
            tempname + ".proto"
        };

        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Compiling with:" + compilerCmd[0] + " " + compilerCmd[1] + " " + compilerCmd[2]);
        }

        // The relative file names in the command resolve against the working directory set below.
        ProcessBuilder jpb = new ProcessBuilder(compilerCmd);
        // stderr joins stdout, so one pipe carries all of protoc's text and is read to its end
        jpb.redirectErrorStream(true);
        jpb.directory(tempDir);
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Starting protoc compiler");
        }

        // Execute the process and get the immediate return codes
        try {
            Process proc = jpb.start();
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Waiting....");
            }

            // The output is read before waiting for the exit, so protoc never blocks on a full
            // pipe. The error stream is empty since it is joined to the output.
            BufferedReader output = getOutput(proc);
            BufferedReader error = getError(proc);
            String ligne;
            StringBuffer compileIssues = new StringBuffer();
            // readLine returns null only when protoc closes its output, so this loop ends when the
            // process stops writing.
            while ((ligne = output.readLine()) != null) {
                compileIssues.append(ligne + "\n");
            }
            while ((ligne = error.readLine()) != null) {
                compileIssues.append(ligne + "\n");
            }

            // The exit value is read only after waitFor returns, since exitValue throws while the
            // process is still running.
            proc.waitFor();
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Finished with exitValue:" + proc.exitValue());
            }
            // On failure the collected protoc text becomes the exception message, and the .proto
            // file is removed unless files are retained.
            if (proc.exitValue() != 0) {
                if (!retainFiles) {
                    Files.deleteIfExists(tempProtoPath);
                }
                throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, compileIssues.toString(), CoderExceptionBundle.class.getClassLoader());
            }

            //Compile was successful so grab the produced binary and delete the temp file
            if (proc.exitValue() == 0) {
                // The descriptor is looked up in protoc's working directory by the same stem used
                // in the command.
                File fd = new File(jpb.directory(), tempname + ".descriptor");
                if (fd != null) {
                    fd.deleteOnExit();
                    Path path = fd.toPath();
                    // If protoc exited 0 without writing the file, this read throws and the catch
                    // below wraps it as a compiler error.
                    descriptor = Files.readAllBytes(path);
                    if (!retainFiles) {
                        Files.deleteIfExists(path);
                    }
                }
            }
            // Reached only after a zero exit, so the document type receives the bytes protoc
            // produced.
            docType.setProtoBufDescriptorBytes(descriptor);
            if (tempProtoPath != null) {
                if (!retainFiles) {
                    Files.deleteIfExists(tempProtoPath);
                }
            }
        } catch (Throwable ex) {
            // ProtoBufException passes through unchanged so the protoc message is kept; any other
            // Throwable, such as an interruption while waiting, is wrapped with its toString text.
            if (ex instanceof ProtoBufException) {
                throw (ProtoBufException) ex;
            } else {
                throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, ex.toString(), CoderExceptionBundle.class.getClassLoader());
            }
        }

    }

    /**
     * The reader decodes protoc's output with the platform default charset.
     */
    private static BufferedReader getOutput(Process p) {
        return new BufferedReader(new InputStreamReader(p.getInputStream()));
    }

    private static BufferedReader getError(Process p) {
        return new BufferedReader(new InputStreamReader(p.getErrorStream()));
    }

    /**
     * Generate intermediate Protobuf representation from an IntegrationServer
     * document type
     */
    private static void generateMessage(String doctypeName, NSRecord doctype, StringBuffer proto, HashMap<String, NSRecord> processedMessage) {
        // processedMessage is shared across the whole recursion and keyed by the name as passed
        // in, before encoding.
        String msgName = doctypeName;

        // A name already emitted returns at once, so a record reached from several places appears
        // only once.
        if (processedMessage.containsKey(msgName)) {
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Already processed Doctype:" + doctypeName);
            }
            return;
        }
        // The name is recorded before any field is read, so a record that refers back to itself
        // stops at this check instead of recursing forever.
        processedMessage.put(doctypeName, doctype);
        // Nested records are collected here and written only after this message's closing brace,
        // so each appears as its own top-level message.
        HashMap<String, NSRecord> references = new HashMap<>();
        HashMap<String, NSRecord> inLine = new HashMap<>();

        // E.g. pkg.docs:Order becomes pkg_docs_Order.
        msgName = encodeISName(doctypeName);
        // A message name containing CoMpIlEeRrOr is made invalid so that protoc fails
        if (msgName.contains("CoMpIlEeRrOr")) {
            // E.g. xCoMpIlEeRrOr becomes xCoMpIlE:eRrOr, which protoc rejects because a colon is
            // not allowed in a name.
            msgName = msgName.replace("Ee", "E:e");
        }

        proto.append("message " + msgName + " {\n");

        NSField[] fields = doctype.getFields();
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Generate fields:" + fields.length);
        }
        for (NSField field : fields) {

            // A key of 0 means unassigned; setProtobufKey assigns one from the record and returns
            // it, and that number follows the "=" in the field line.
            int pbKey = field.getProtobufKey();
            if (pbKey == 0) {
                pbKey = field.setProtobufKey(doctype);
            }
            String fieldName = field.getName();
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - GenerateField:" + fieldName);
            }
            // A skipped field still has its key assigned above, so it keeps its number for later
            // generations.
            if (!isValidPbName(fieldName)) {
                if (debug) {
                    JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Skipping Invalid Field:" + fieldName);
                }
                continue;
            }
            // isDuplicateField counts every field with this name, so each occurrence of a repeated
            // name sees more than one and all of them are dropped, not just the extra ones.
            if (isDuplicateField(doctype, fieldName)) {
                if (debug) {
                    JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Duplicate field skipped:" + fieldName);
                }
                continue;
            }
            int dim = field.getDimensions();
            boolean optional = field.isOptional();

            StringBuffer fieldDef = new StringBuffer();

            // Only dimension 1 gives repeated; every other dimension, including 2, gives optional
            // whether or not the field is optional.
            if (dim == 1) {
                fieldDef.append("repeated ");
            } else if (optional) {
                fieldDef.append("optional ");
            } else {
                fieldDef.append("optional ");
            }
            switch (field.getType()) {
                case 4: // record reference
                    // The field's type is named after the field, not the referenced record, and
                    // the record is queued under the raw field name, which becomes its message
                    // name when generated.
                    String fieldMsgTypeRef = encodeISName(fieldName);
                    proto.append(fieldDef.toString() + " " + fieldMsgTypeRef + " " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                    if (!processedMessage.containsKey(fieldName)) {
                        references.put(fieldName, ((NSRecordRef) field).getNSRecord());
                    }
                    break;
                case 2: // inline record
                    // E.g. field item inside message Order gives type Order_item; that string is
                    // the queue key and so the nested message's name.
                    String fieldMsgType = msgName + "_" + encodeISName(fieldName);
                    proto.append(fieldDef.toString() + " " + fieldMsgType + " " + encodeISName(fieldName)
                            + " = " + pbKey + ";\n");
                    inLine.put(fieldMsgType, (NSRecord) field);
                    break;
                case 1: // string
                    // A dimension 2 string is a table, written as a single bytes field.
                    if (dim == 2) {
                        // String tables are sent as bytes
                        proto.append(fieldDef.toString() + " bytes " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                    } else {
                        proto.append(fieldDef.toString() + " string " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                    }
                    break;
                case 3: // object
                    // Objects are mapped by their Java wrapper type
                    int jwt = field.getJavaWrapperType();
                    // Wrapper codes map as follows: 1 bool, 2, 6 and 8 int32, 7 and 9 int64, 5
                    // float, 4 double, 3 string, 10 to 12 bytes.
                    switch (jwt) {
                        case 1:
                            proto.append(fieldDef.toString() + " bool " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                            break;
                        case 2:
                        case 6:
                        case 8:
                            proto.append(fieldDef.toString() + " int32 " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                            break;
                        case 7:
                        case 9:
                            proto.append(fieldDef.toString() + " int64 " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                            break;
                        case 5:
                            proto.append(fieldDef.toString() + " float " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                            break;
                        case 4:
                            proto.append(fieldDef.toString() + " double " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                            break;
                        case 3:
                            proto.append(fieldDef.toString() + " string " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                            break;
                        case 10:
                        case 11:
                        case 12:
                            proto.append(fieldDef.toString() + " bytes " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                            break;
                        default:
                            // Both branches only log; every unrecognised code ends up as a bytes
                            // field.
                            if (dim == 1 && debug) {
                                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Treating unknown objectList as unknown field:" + fieldName + "Type:" + field.getType());
                            } else {
                                if (debug) {
                                    JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Treating unknown object as bytes field:" + fieldName + "Type:" + field.getType());
                                }
                            }
                            proto.append(fieldDef.toString() + " bytes " + encodeISName(fieldName) + " = " + pbKey + ";\n");
                    }
                    break;
                // Other field types write nothing, although the field's key may already have been
                // assigned above.
                default:
                    if (debug) {
                        JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Skipping field:" + fieldName + "Type:" + field.getType());
                    }
            }
        }   // for fields - top level
        // The message is closed before any nested message is appended, so no message is written
        // inside another.
        proto.append("}\n");

        //Generate inline records first
        for (Map.Entry<String, NSRecord> ref : inLine.entrySet()) {
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Inline generateDocument:" + ref.getKey());
            }
            generateMessage(ref.getKey(), ref.getValue(), proto, processedMessage);
        }

        //generate refs
        for (Map.Entry<String, NSRecord> ref : references.entrySet()) {
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Recursive generateDocument:" + ref.getKey());
            }
            // The shared map means a record referenced from two branches is emitted once, by
            // whichever branch reaches it first.
            generateMessage(ref.getKey(), ref.getValue(), proto, processedMessage);
        }
    }

    /**
     * Safety check for duplicate field names.
     */
    public static boolean isDuplicateField(NSRecord doctype, String fieldName) {
        // Null input counts as no duplicate, so the caller keeps the field.
        if (doctype == null || fieldName == null) {
            return false;
        }
        NSField[] dupes = doctype.getFieldsByName(fieldName);
        // More than one field under the name means the name is duplicated.
        if (dupes != null && dupes.length > 1) {
            return true;
        }
        return false;
    }

    /**
     * Validates whether the name is a legit protobuf identifier. A leading
     * digit or underscore is not allowed, except for the names _env and
     * _properties. Underscores after the first character are allowed; spaces,
     * other non alphanumerics and multi-byte characters are not.
     */
    public static boolean isValidPbName(String text) {
        // Null, empty and blank names are invalid.
        if (text == null || text.trim().length() < 1) {
            return false;
        }
        if (Character.isDigit(text.charAt(0))) {
            return false;
        }
        // Only _env and _properties are accepted here; any other leading underscore falls into the
        // loop, where the first character fails isLetterOrDigit.
        if ('_' == text.charAt(0)) {
            if ("_env".equals(text) || "_properties".equals(text)) {
                return true;
            }
        }

        char[] charArr = text.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            // Skip underscores after the first character
            if ('_' == charArr[i] && i != 0) {
                continue;
            }
            // E.g. order-id fails at the hyphen and first name fails at the space.
            if (!Character.isLetterOrDigit(charArr[i])) {
                return false;
            }
            String c_string;
            try {
                c_string = Character.toString(charArr[i]);
                // Letters such as é pass isLetterOrDigit but take two UTF-8 bytes, so a name like
                // café is rejected.
                byte[] c_byte_array = c_string.getBytes("UTF-8");
                if (c_byte_array.length > 1)   // only single-byte characters are allowed
                {
                    return false;
                }
            } catch (UnsupportedEncodingException uee) {
                //swallow
            }
        }
        return true;
    }

    /**
     * Periods are illegal in protobuf definitions as are colons. Replace with underscores.
     */
    public static String encodeISName(String text) {
        // Null or empty input is returned as is, so a null name stays null.
        if (text == null || text.length() < 1) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        char[] charArr = text.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            // E.g. a.b:c becomes a_b_c; every other character is copied unchanged.
            if (charArr[i] == '.') {
                sb.append('_');
            } else if (charArr[i] == ':') {
                sb.append("_");
            } else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

}
