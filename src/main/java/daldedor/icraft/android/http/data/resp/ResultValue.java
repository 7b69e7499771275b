package daldedor.icraft.android.http.data.resp;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the function of holding response from server.
 *
 */
public class ResultValue implements Parcelable {

    /**
     * Debug tag.
     */
    private static final String TAG = ResultValue.class.getSimpleName();

    /**
     * Result code.
     */
    private int code;

    /**
     * Message value by default.
     */
    private String msg;
    /**
     * Message value for Korean.
     */
    private String msg_kr;
    /**
     * Message value for Chinese.
     */
    private String msg_zh;

    /**
     * Set of parsing a variable {@link #code}.
     */
    public class _PARSE {
        /**
         * Directory of response value "result".
         */
        public static final String DIR_RESULT = "result";

        /**
         * The key of response value {@link #code}.
         */
        public static final String CODE = "code";

        /**
         * The key of response value {@link #msg}.
         */
        public static final String MSG = "msg";

        /**
         * The key of response value {@link #msg_kr}.
         */
        public static final String MSG_KR = "msg_kr";

        /**
         * The key of response value {@link #msg_zh}.
         */
        public static final String MSG_ZH = "msg_zh";
    }

    /**
     * Constructor.
     */
    public ResultValue() {
    }
    public ResultValue(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is code, msg, msg_kr, msg_zh, and readFromParcel must read in this order.
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeString(msg_kr);
        dest.writeString(msg_zh);
    }

    private void readFromParcel(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        msg_kr = in.readString();
        msg_zh = in.readString();
    }

    public static final Parcelable.Creator<ResultValue> CREATOR = new Parcelable.Creator<ResultValue>() {
        public ResultValue createFromParcel(Parcel in) {
            return new ResultValue(in);
        }

        public ResultValue[] newArray(int size)
        {
            return new ResultValue[size];
        }
    };

    /**
     * Parsing data within a response from server.
     * @param resJsonData JSON type data from server
     * @return If successful return true, and false otherwise
     */
    public boolean parseJSON(JSONObject resJsonData){
        // Expects the inner "result" object itself, not the whole response; use the String
        // overload for the full body.
        boolean isSuccess = false;
        try {
            // The code is read as a string and parsed, so it works for both "1000" and 1000. A
            // non-numeric value throws NumberFormatException, which this catch does not handle, so
            // it reaches the caller.
            code = Integer.parseInt(resJsonData.getString(_PARSE.CODE));
            msg = resJsonData.getString(_PARSE.MSG);
            // Optional keys; when absent, the earlier values are kept.
            if (resJsonData.has(_PARSE.MSG_KR)) {
                msg_kr = resJsonData.getString(_PARSE.MSG_KR);
            }

            if (resJsonData.has(_PARSE.MSG_ZH)) {
                msg_zh = resJsonData.getString(_PARSE.MSG_ZH);
            }
            // Only reached when "code" and "msg" are both present, so false means at least one was
            // missing or the JSON was malformed. Fields assigned before the failure keep their new
            // values.
            isSuccess = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Takes the full response body and reads the nested "result" object. A null string makes the
     * JSONObject constructor throw NullPointerException, which is not caught here.
     */
    public boolean parseJSON(String resultStr){
        boolean isSuccess = false;
        JSONObject resultJSON = null;
        try {
            JSONObject responseJSON = new JSONObject(resultStr);
            // Throws JSONException, so the method returns false, when the body has no "result"
            // object.
            resultJSON = responseJSON.getJSONObject(_PARSE.DIR_RESULT);
            code = Integer.parseInt(resultJSON.getString(_PARSE.CODE));
            msg = resultJSON.getString(_PARSE.MSG);
            if (resultJSON.has(_PARSE.MSG_KR)) {
                msg_kr = resultJSON.getString(_PARSE.MSG_KR);
            }

            if (resultJSON.has(_PARSE.MSG_ZH)) {
                msg_zh = resultJSON.getString(_PARSE.MSG_ZH);
            }
            isSuccess = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Setter of {@link #code}.
     * @param tCode Result code.
     */
    public void setCode(int tCode){
        code = tCode;
    }

    /**
     * Setter of {@link #msg}.
     * @param tMsg Message value by default.
     */
    public void setMsg(String tMsg){
        msg = tMsg;
    }

    /**
     * Setter of {@link #msg_kr}.
     * @param tMsg_kr Message value for Korean.
     */
    public void setMsgKr(String tMsg_kr){
        msg_kr = tMsg_kr;
    }

    /**
     * Setter of {@link #msg_zh}.
     * @param tMsg_zr Message value for Chinese.
     */
    public void setMsgZh(String tMsg_zr){
        msg_zh = tMsg_zr;
    }

    /**
     * Getter of {@link #code}.
     * @return Result code
     */
    public int getCode(){
        return code;
    }

    /**
     * Getter of {@link #msg}.
     * @return Message value by default.
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Getter of {@link #msg_kr}.
     * @return Message value for Korean.
     */
    public String getMsgKr() {
        return msg_kr;
    }

    /**
     * Getter of {@link #msg_zh}.
     * @return Message value for Chinese.
     */
    public String getMsgZh() {
        return msg_zh;
    }
}
