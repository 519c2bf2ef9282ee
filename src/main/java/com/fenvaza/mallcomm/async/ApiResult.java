/*
 * Wraps the outcome of one API call: a status, the body's code, message and title, the raw JSON
 * body, the HTTP code, an optional exception and an optional typed value. fromResponse and
 * fromJson take the status from the body's "code" and fall back on the HTTP code, and the getters
 * pull arrays or objects out of the raw body. The show methods turn a non-Success status into a
 * toast or a non-cancellable dialog. Its text is the body message or a stock string, plus a suffix
 * from the exception or body code.
 */
package com.fenvaza.mallcomm.async;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Toast;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;

import java.io.IOException;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResult<Type> {
	private String code = "";
	private ResultStatus status = ResultStatus.Unknown;
	private String message = "";
	private String title = "";
	/**
	 * Set only through setData; the factories leave it null.
	 */
	private Type value;
	/**
	 * The body as received: a JSONObject, a JSONArray or anything else getBody returned, including
	 * null.
	 */
	private Object rawData;
	/**
	 * Stays 200 unless fromResponse overwrites it.
	 */
	private int statusCode = 200;
	private Exception error;


	/**
	 * Shows whichever of title and message is non-empty, with an OK button that runs okAction and
	 * then closes the dialog. With both empty, okAction runs at once with a null dialog and 0. A
	 * null title or message throws and is logged; a BadTokenException is dropped without logging.
	 */
	public static void showDialog(final Context context, final String title, final String message, final DialogInterface.OnClickListener okAction) {
		try {
			if (title.length() > 0 || message.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				if (title.length() > 0) {
					builder.setTitle(title);
				}

				if (message.length() > 0) {
					builder.setMessage(message);
				}

				builder.setPositiveButton(R.string.ok, (dialog1, which) -> {
					okAction.onClick(dialog1, which);
					dialog1.cancel();
					dialog1.dismiss();
				});

				Dialog dialog = builder.create();
				// Back and outside taps are ignored, so the user can close it only with OK.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				okAction.onClick(null, 0);
			}
		} catch (WindowManager.BadTokenException ex) {
		} catch (Exception e) {
			MallcommApplication.logException(e);
		}
	}


	/**
	 * Example: body {"code":"401"} with HTTP 200 gives Unauthorised. A body with no code and HTTP
	 * 204 is Unknown from the body and becomes Success from the HTTP code. An array body takes its
	 * status from the HTTP code alone; any other body, such as null or text, stays Unknown.
	 */
	public static <Type> ApiResult<Type> fromResponse(JsonApiClient.Response response) {
		Object data = response.getBody();

		if (data instanceof JSONObject) {
			ApiResult<Type> result = fromJson((JSONObject) data);

			result.statusCode = response.getCode();
			if (result.status == ResultStatus.Unknown) {
				result.status = ResultStatus.fromHttpCode(result.statusCode);
			}

			return result;
		} else if (data instanceof JSONArray) {
			ApiResult<Type> result = new ApiResult<>();
			result.rawData = data;
			result.statusCode = response.getCode();
			result.status = ResultStatus.fromHttpCode(result.statusCode);
			return result;
		} else {
			ApiResult<Type> result = new ApiResult<>();
			result.rawData = data;
			result.statusCode = response.getCode();
			result.status = ResultStatus.Unknown;
			return result;
		}
	}


	/**
	 * Null data becomes NetworkIssue, and a "code" that can't be read as a string leaves Unknown.
	 * "message" may be an object holding message and title, or a plain value used as the message;
	 * a failure there empties the message but keeps the status.
	 */
	public static <Type> ApiResult<Type> fromJson(JSONObject data) {
		ApiResult<Type> result = new ApiResult<>();

		result.rawData = data;
		result.status = ResultStatus.fromJson(data);

		try {
			if (data == null) {
				result.status = ResultStatus.NetworkIssue;
			} else {
				if (data.has("code")) {
					result.code = data.getString("code");
					result.status = ResultStatus.fromCode(result.code);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.status = ResultStatus.Unknown;
		}

		try {
			if (data != null) {
				if (data.has("message")) {
					JSONObject message = JsonApiClient.optJsonObject(data, "message");
					if (message != null) {
						result.message = JsonApiClient.optString(message, "message");
						result.title = JsonApiClient.optString(message, "title");

					} else {
						result.message = JsonApiClient.optString(data, "message");
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			result.message = "";
		}

		return result;
	}


	/**
	 * The exception wins over the body code: an IOException gives " (error: 1)", code "500" alone
	 * gives " (code: 500)", and neither gives "".
	 */
	private String errorSuffix() {
		String errorSuffix = "";
		if (this.error != null) {
			final String errorCode = classifyError(this.error);
			errorSuffix = " (error: " + errorCode + ")";
		} else if (this.code.length() > 0) {
			errorSuffix = " (code: " + this.code + ")";
		}

		return errorSuffix;
	}


	private String defaultMessage() {

		switch (this.status) {
			case Success:
				return "";
			case NetworkIssue:
				return MallcommApplication.getAppContext().getString(R.string.no_internet_connection_msg);
			default:
				return MallcommApplication.getAppContext().getString(R.string.error_occoured);
		}
	}


	/**
	 * SSLException extends IOException, so it must be tested first or it would be classed as "1".
	 */
	private static String classifyError(Exception e) {

		if (e instanceof SSLException) {
			return "2";
		}

		if (e instanceof IOException) {
			return "1";
		}

		return "0";
	}


	public void showToast(Context context) {
		try {
			switch (this.status) {
				case Success:
					break;

				default:
					String message = getDisplayMessage();
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					break;
			}
		} catch (Exception e) {
			MallcommApplication.logException(e);
		}
	}


	public boolean isNetworkIssue() {
		return this.status == ResultStatus.NetworkIssue;
	}


	public boolean isUnauthorised() {return this.status == ResultStatus.Unauthorised;}


	public ResultStatus getStatus() {
		return this.status;
	}


	public String getDisplayMessage() {
		return message.length() > 0 ? message + errorSuffix() : defaultMessage() + errorSuffix();
	}


	public JSONObject getJsonObject() {
		if (this.rawData instanceof JSONObject) {
			return (JSONObject) this.rawData;
		} else
			return null;
	}


	/**
	 * optJSONArray returns null when "results" is not an array.
	 */
	public JSONArray getJsonArray() {
		if (this.rawData instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) this.rawData;
			try {
				if (jsonObject.has("results")) {
					return jsonObject.optJSONArray("results");
				} else {
					return null;
				}
			} catch (Exception e) {
				MallcommApplication.logException(e);
				return null;
			}
		} else if (this.rawData instanceof JSONArray) {
			return (JSONArray) this.rawData;
		} else {
			return null;
		}
	}


	/**
	 * When "results" exists but is not an object, optJSONObject yields null, not the whole body.
	 */
	public JSONObject getResultObject() {
		if (this.rawData instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) this.rawData;
			try {
				if (jsonObject.has("results")) {
					return jsonObject.optJSONObject("results");
				}
			} catch (Exception e) {
				MallcommApplication.logException(e);
			}
			return jsonObject;
		}
		return null;
	}


	public Type getData() {
		return this.value;
	}


	public boolean hasResults() {
		return this.rawData instanceof JSONObject && ((JSONObject) this.rawData).has("results");
	}


	public boolean isCancelled() {
		return this.status == ResultStatus.Cancelled;
	}


	public boolean isSuccess() {
		return this.status == ResultStatus.Success;
	}


	public void setStatus(ResultStatus status) {
		this.status = status;
	}


	public ApiResult<Type> setException(Exception error) {
		this.error = error;
		return this;
	}


	public ApiResult<Type> setData(Type value) {
		this.value = value;
		return this;
	}


	public void showError(Context context) {
		showResult(context, (dialogInterface, i) -> {
		});
	}


	/**
	 * On Success the dialog shows the result object's title and message, and action runs directly
	 * when there is no object body or both texts are empty. Other statuses show an error dialog
	 * with the stock text for the status as fallback.
	 */
	public void showResult(Context context, final DialogInterface.OnClickListener action) {
		switch (this.status) {
			case Success:
				if (getResultObject() != null) {
					showDialog(context, JsonApiClient.optString(getResultObject(), "title"), JsonApiClient.optString(getResultObject(), "message"), action);
				} else {
					action.onClick(null, 0);
				}
				break;

			default:
				showErrorDialog(context, defaultMessage(), action);
				break;
		}
	}


	public void showErrorWithMessage(Context context, String message) {
		showErrorDialog(context, message, (dialogInterface, i) -> {
		});
	}


	/**
	 * The body message wins over defaultMessage, and the body title is used as is, so an empty one
	 * gives an untitled dialog.
	 */
	public void showErrorDialog(Context context, String defaultMessage, final DialogInterface.OnClickListener okAction) {
		String message = this.message.length() > 0 ? this.message + errorSuffix() : defaultMessage + errorSuffix();
		showDialog(context, this.title, message, okAction);
	}

}
