/*
 * Adapts Retrofit's Callback into three hooks: onSuccess for 2xx responses, onError for other HTTP
 * responses, and onFail for calls that never got a response. For an error response it reads the
 * body once as JSON. It turns that body into an ErrorResponse holding the HTTP code, the "code"
 * and "detail" strings, and a list of field validation errors.
 */
package com.zalsarix.musicalbead.controller.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalsarix.musicalbead.controller.util.MBLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MBCallback<T> implements Callback<T> {

	private static final String TAG = "MBCallback";

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		if (response.isSuccessful()) {
			onSuccess(response, call);
		}
		else {

			ErrorResponse errorResponse = new ErrorResponse();
			errorResponse.setHttpCode(response.code());
            // Kept outside the try so the fallback detail can quote the raw text; the body itself
            // is read only once, a few lines below.
            String rawErrorString = "";
            try {
				JsonParser jsonParser = new JsonParser();
                rawErrorString = response.errorBody().string();
                MBLog.e(TAG, "Raw error:" + rawErrorString);
                JsonElement jsonObject = jsonParser.parse(rawErrorString);
                MBLog.e(TAG, jsonObject.toString());
                JsonObject errorObject = jsonObject.getAsJsonObject();

                JsonPrimitive codeObject = errorObject.getAsJsonPrimitive("code");
                if (codeObject != null) {
                   errorResponse.setCode(codeObject.getAsString());
                }

                JsonPrimitive detailObject = errorObject.getAsJsonPrimitive("detail");
                if (detailObject != null) {
                    errorResponse.setDetail(detailObject.getAsString());
                }

                // Expected shape: {"validation_errors":[{"field":"email","errors":["required"]}]}
                // gives one Error with field "email" and errors ["required"].
                JsonArray validation_errors = errorObject.getAsJsonArray("validation_errors");
                if (validation_errors != null) {
                    Iterator<JsonElement> errorIterator = validation_errors.iterator();
					List<ErrorResponse.Error> errorList = new ArrayList<>();
                    while (errorIterator.hasNext()) {
						ErrorResponse.Error error = new ErrorResponse.Error();
                        JsonElement errorElement = errorIterator.next();
                        // An entry that is not an object, or that has no "errors" array, throws
                        // and sends the whole body to the catch below.
                        JsonObject errorElementObject = (JsonObject) errorElement;
                        JsonPrimitive fieldElement = errorElementObject.getAsJsonPrimitive("field");
                        if (fieldElement != null) {
							error.setField(fieldElement.getAsString());
						}
                        JsonArray errorsArray = errorElementObject.getAsJsonArray("errors");
						List<String> errorKeyList = new ArrayList<>();
						for (int c = 0; c < errorsArray.size(); c++) {
                            JsonElement errorsElement = errorsArray.get(c);
                            JsonPrimitive errorPrimitive = errorsElement.getAsJsonPrimitive();
                            errorKeyList.add(errorPrimitive.getAsString());
                        }
						error.setErrors(errorKeyList);
						errorList.add(error);
                    }
					errorResponse.setErrors(errorList);
                }
            } catch (Exception e) {
                MBLog.e(TAG, "JSON Error parsing: " + e.getMessage(), e.getCause());
                errorResponse.setCode("json_error");
                errorResponse.setDetail("JSON format error: " + rawErrorString);
            }
            // onError runs for every non-successful response, whether or not its body parsed.
            onError(errorResponse, call);
		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		onFail(t, call);
	}

	public abstract void onSuccess(Response<T> response, Call<T> call);

	public abstract void onError(ErrorResponse errorResponse, Call<T> call);

	public abstract void onFail(Throwable t, Call<T> call);
}
