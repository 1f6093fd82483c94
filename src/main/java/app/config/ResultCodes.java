/*
 * Holds fixed strings naming a success result and several error kinds, with mixed casing, so
 * matches against them need the exact text.
 */
package app.config;

public class ResultCodes {

    public static final String errorCode = "error";

    public static final String resultOk = "result_ok";
    public static final String networkErrorCode = "network_error";
    public static final String jsonParserErrorCode = "JSON_PARSER_ERROR";

    public static final String decodeErrorCode = "decode_error";
    public static final String dbErrorCode = "DB_ERROR";
    public static final String fileSaveErrorCode = "FILE_SAVE_ERROR";
}
