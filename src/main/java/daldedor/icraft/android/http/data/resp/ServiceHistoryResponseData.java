package daldedor.icraft.android.http.data.resp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the function of holding data of service-termHistory response.
 *
 */
public class ServiceHistoryResponseData {

    /**
     * Debug tag.
     */
    private static final String TAG = AuthResponseData.class.getSimpleName();

    /**
     * An object of {@link ResultValue} that contains code and error message values.
     */
    private ResultValue mResult;



    //////////////////
    // agreementInfo//
    /////////////////
    /**
     * The value of 'term' element within the 'agreementInfo' directory.
     */
    private boolean agreement_in_term;

    /**
     * The value of 'termUrl' element within the 'agreementInfo' directory.
     */
    private String agreement_in_termUrl;

    /**
     * The value of 'location' element within the 'agreementInfo' directory.
     */
    private boolean agreement_in_location;

    /**
     * The value of 'locationUrl' element within the 'agreementInfo' directory.
     */
    private String  agreement_in_location_Url;

    /**
     * The value of 'dtAgreement' element within the 'agreementInfo' directory.
     */
    private String agreement_in_dtAgreement;

    /**
     * Set of parsing response data.
     */
    public class _PARSE{
        /**
         * Directory of response "result".
         */
        public static final String DIR_RESULT = "result";

        /**
         * Directory of response "agreementInfo".
         */
        public static final String DIR_AGREEMENT = "agreementInfo";

        /**
         * The key of response in agreementInfo.term.
         */
        public static final String AGREEMENT_TERM = "term";

        /**
         * The key of response in agreementInfo.termUrl.
         */
        public static final String AGREEMENT_TERM_URL = "termUrl";

        /**
         * The key of response in agreementInfo.location.
         */
        public static final String AGREEMENT_LOCATION = "location";

        /**
         * The key of response in agreementInfo.locationUrl.
         */
        public static final String AGREEMENT_LOCATION_URL = "locationUrl";

        /**
         * The key of response in agreementInfo.dtAgreement.
         */
        public static final String AGREEMENT_DT_AGREEMENY = "dtAgreement";
    }




    /////////////////////////
    // Method
    ////////////////////////
    /**
     * Parsing data within a response from server.
     * @param resultStr String type data from server
     * @return If successful return true, and false otherwise
     */
    public boolean parseJSON(String resultStr){
        // A null string returns false without touching any field.
        boolean isSuccess = false;
        if (resultStr != null) {
            try {
                JSONObject responseJSON = new JSONObject(resultStr);

                JSONObject resultObj = responseJSON.getJSONObject(_PARSE.DIR_RESULT);
                // A new ResultValue is created on every call. Its own parse result is ignored, so
                // mResult can hold partial data even when this method returns true.
                mResult = new ResultValue();
                mResult.parseJSON(resultObj);

                // "agreementInfo" and all five keys are required. Any missing key throws
                // JSONException and returns false, leaving the fields set before it in place.
                JSONObject agreementObj = responseJSON.getJSONObject(_PARSE.DIR_AGREEMENT);
                // getBoolean also accepts the strings "true" and "false"; any other value throws.
                agreement_in_term = agreementObj.getBoolean(_PARSE.AGREEMENT_TERM);
                agreement_in_termUrl = agreementObj.getString(_PARSE.AGREEMENT_TERM_URL);
                agreement_in_location = agreementObj.getBoolean(_PARSE.AGREEMENT_LOCATION);
                agreement_in_location_Url = agreementObj.getString(_PARSE.AGREEMENT_LOCATION_URL);
                agreement_in_dtAgreement = agreementObj.getString(_PARSE.AGREEMENT_DT_AGREEMENY);

                isSuccess = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Getter of {@link #mResult}.
     * @return result
     */
    public ResultValue getResponseResult(){
        // Null until parseJSON has reached the "result" object.
        return mResult;
    }

    /**
     *	Setter of {@link #agreement_in_term}.
     * @param agreement_in_term
     */
    public void setAgreementInTerm(boolean agreement_in_term) {
        this.agreement_in_term = agreement_in_term;
    }

    public void setAgreementInTermURL(final String agreement_in_termUrl){
        this.agreement_in_termUrl = agreement_in_termUrl;
    }

    public void setAgreementInLocaton(final boolean agreement_in_location) {this.agreement_in_location = agreement_in_location; }

    public void setAgreementInLocatonUrl(final String agreement_in_location_Url){this.agreement_in_location_Url = agreement_in_location_Url;}

    public void setAgreement_in_dtAgreement(final String agreement_in_dtAgreement) { this.agreement_in_dtAgreement = agreement_in_dtAgreement; }
    /**
     * Getter of {@link #agreement_in_term}.
     * @return
     */
    public boolean isAgreementInTerm(){
        return this.agreement_in_term;
    }


    public String getAgreementInTermURL(){ return this.agreement_in_termUrl; }

    /**
     * Getter of {@link #agreement_in_location}.
     * @return
     */
    public boolean isAgreementInLocaton(){ return this.agreement_in_location; }

    public String getAgreementInLocatonUrl(){
        return this.agreement_in_location_Url;
    }

    public String getAgreement_in_dtAgreement(){ return  this.agreement_in_dtAgreement; }
}
