/*
 * Declares the Retrofit POST that sends a ListCateModelParam as the body and returns the catalogue
 * as ListCateModelResult.
 */
package com.elneria.tfzniot.logic.categorymodel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The cloud device catalogue. */
public interface IListCateModel {
    @POST("cust/listCateModel.do")
    Call<ListCateModelResult> queryListCateModel(@Body ListCateModelParam param);
}
