// Stand-in for the QQ Open SDK (tauth): the answer of an open API request (Tencent.requestAsync).
package com.tencent.tauth;

import org.json.JSONObject;

public interface IRequestListener {

	/**
	 * response is the API's JSON answer: "ret" 0 and the data on success, otherwise "ret" and
	 * "msg". state is what the caller passed to requestAsync.
	 */
	void onComplete(JSONObject response, Object state);
}
