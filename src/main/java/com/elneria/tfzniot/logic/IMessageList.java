/*
 * Retrofit service with a single POST to the relative path cust/getDevMessHistory.do; the param
 * object becomes the request body and the Call yields a SecurityMsgResult.
 */
package com.elneria.tfzniot.logic;

import com.elneria.tfzniot.models.http.GetDevMessHistoryParam;
import com.elneria.tfzniot.models.push.SecurityMsgResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IMessageList {
    @POST("cust/getDevMessHistory.do")
    Call<SecurityMsgResult> getDevMessageList(@Body GetDevMessHistoryParam param);

}
