/*
 * Maps the integer status codes reported for resource uploads and downloads to fixed Chinese
 * description texts. Each code constant has a description constant with the same suffix, and
 * getDescriptionByCode joins each pair through a switch. MessageResDownloadTask passes
 * RESPONSE_CODE_FILE_NON_EXIST to its failure callback when a download fails before or outside the
 * HTTP exchange.
 */
package com.galnovex.sns.im.util.message;

public class MessageResConstantsUtils {

	public static final int RESPONSE_CODE_SECCESS = 200;
	/**
	 * The success code 200 and this 400 sit apart from the 100-115 block, where each code names
	 * one rejected token or request field.
	 */
	public static final int RESPONSE_CODE_FILE_NON_EXIST = 400;
	public static final int RESPONSE_CODE_TOKEN_NON_EXIST = 100;
	public static final int RESPONSE_CODE_TOKEN_INVALID = 101;
	public static final int RESPONSE_CODE_TOKEN_EXPIRED = 102;
	public static final int RESPONSE_CODE_UNKNOWN_TOKEN_ERROR = 103;
	public static final int RESPONSE_CODE_NO_AUTHORIZED = 104;
	public static final int RESPONSE_CODE_FROMUSER_NULL = 105;
	public static final int RESPONSE_CODE_FROMUSER_LACK_KEY = 106;
	public static final int RESPONSE_CODE_TOUSER_NULL = 107;
	public static final int RESPONSE_CODE_TOUSER_LACK_KEY = 108;
	public static final int RESPONSE_CODE_FILENAME_NULL = 109;
	public static final int RESPONSE_CODE_FILESIZE_NULL = 110;
	public static final int RESPONSE_CODE_WIDTH_NULL = 111;
	public static final int RESPONSE_CODE_HEIGHT_NULL = 112;
	/**
	 * There is no constant for 113, so that value falls to the default text in
	 * getDescriptionByCode.
	 */
	public static final int RESPONSE_CODE_WIDTH_INVALID = 114;
	public static final int RESPONSE_CODE_HEIGHT_INVALID = 115;
	/**
	 * Each description pairs by name with the code of the same suffix. A new code needs a code
	 * constant, a description constant and a switch case, or it reads as undefined.
	 */
	public static final String RESPONSE_DESCRIPTION_SECCESS = "上传成功";

	public static final String RESPONSE_DESCRIPTION_FILE_NON_EXIST = "没有上传的文件";
	public static final String RESPONSE_DESCRIPTION_TOKEN_NON_EXIST = "Token是空的";
	public static final String RESPONSE_DESCRIPTION_TOKEN_INVALID = "Token格式不合法";
	public static final String RESPONSE_DESCRIPTION_TOKEN_EXPIRED = "Token已过期";
	public static final String RESPONSE_DESCRIPTION_UNKNOWN_TOKEN_ERROR = "Token存在未知错误";
	public static final String RESPONSE_DESCRIPTION_NO_AUTHORIZED = "用户和Token不匹配";
	public static final String RESPONSE_DESCRIPTION_FROMUSER_NULL = "上传资源者ID为空";
	public static final String RESPONSE_DESCRIPTION_FROMUSER_LACK_KEY = "上传资源者ID缺少应用key和企业key";
	public static final String RESPONSE_DESCRIPTION_TOUSER_NULL = "资源接受者ID为空";
	public static final String RESPONSE_DESCRIPTION_TOUSER_LACK_KEY = "资源接受者ID缺少应用key和企业key";
	public static final String RESPONSE_DESCRIPTION_FILENAME_NULL = "文件名为空";
	public static final String RESPONSE_DESCRIPTION_FILESIZE_NULL = "文件大小为空";
    public static final String RESPONSE_DESCRIPTION_WIDTH_NULL = "宽度为空";
	public static final String RESPONSE_DESCRIPTION_HEIGHT_NULL = "高度为空";
	public static final String RESPONSE_DESCRIPTION_WIDTH_INVALID = "宽度不是合法数字";
	public static final String RESPONSE_DESCRIPTION_HEIGHT_INVALID = "高度不是合法数字";

	/**
	 * 通过错误码获取错误原因
	 * @param errorCode 错误码
	 * @return 错误原因
	 */
	public  static  String getDescriptionByCode(int errorCode){
		// The empty start value is never returned, because every case, including default,
		// overwrites it.
		String errorDescription = "";
		// Switch labels must be compile-time constants, which these static final ints are.
		// Example: 101 yields the invalid-token text, while 113, 0 or any negative number reach
		// default.
		switch (errorCode){
			case RESPONSE_CODE_SECCESS:
				errorDescription = RESPONSE_DESCRIPTION_SECCESS;
				break;
			case RESPONSE_CODE_FILE_NON_EXIST:
				errorDescription = RESPONSE_DESCRIPTION_FILE_NON_EXIST;
				break;
			case RESPONSE_CODE_TOKEN_NON_EXIST:
				errorDescription = RESPONSE_DESCRIPTION_TOKEN_NON_EXIST;
				break;
			case RESPONSE_CODE_TOKEN_INVALID:
				errorDescription = RESPONSE_DESCRIPTION_TOKEN_INVALID;
				break;
			case RESPONSE_CODE_TOKEN_EXPIRED:
				errorDescription = RESPONSE_DESCRIPTION_TOKEN_EXPIRED;
				break;
			case RESPONSE_CODE_UNKNOWN_TOKEN_ERROR:
				errorDescription = RESPONSE_DESCRIPTION_UNKNOWN_TOKEN_ERROR;
				break;
			case RESPONSE_CODE_NO_AUTHORIZED:
				errorDescription = RESPONSE_DESCRIPTION_NO_AUTHORIZED;
				break;
			case RESPONSE_CODE_FROMUSER_NULL:
				errorDescription = RESPONSE_DESCRIPTION_FROMUSER_NULL;
				break;
			case RESPONSE_CODE_FROMUSER_LACK_KEY:
				errorDescription = RESPONSE_DESCRIPTION_FROMUSER_LACK_KEY;
				break;
			case RESPONSE_CODE_TOUSER_NULL:
				errorDescription = RESPONSE_DESCRIPTION_TOUSER_NULL;
				break;
			case RESPONSE_CODE_TOUSER_LACK_KEY:
				errorDescription = RESPONSE_DESCRIPTION_TOUSER_LACK_KEY;
				break;
			case RESPONSE_CODE_FILENAME_NULL:
				errorDescription = RESPONSE_DESCRIPTION_FILENAME_NULL;
				break;
			case RESPONSE_CODE_FILESIZE_NULL:
				errorDescription = RESPONSE_DESCRIPTION_FILESIZE_NULL;
				break;
			case RESPONSE_CODE_WIDTH_NULL:
				errorDescription = RESPONSE_DESCRIPTION_WIDTH_NULL;
				break;
			case RESPONSE_CODE_HEIGHT_NULL:
				errorDescription = RESPONSE_DESCRIPTION_HEIGHT_NULL;
				break;
			case RESPONSE_CODE_WIDTH_INVALID:
				errorDescription = RESPONSE_DESCRIPTION_WIDTH_INVALID;
				break;
			case RESPONSE_CODE_HEIGHT_INVALID:
				errorDescription = RESPONSE_DESCRIPTION_HEIGHT_INVALID;
				break;
			// Any unmapped code gets this fixed text rather than null or an empty string, so
			// callers can display the result without a check.
			default:
				errorDescription = "未定义错误";
				break;
		}
		return errorDescription;
	}

}
