/*
 * Response holder with code, status and message, plus a list of user id and name pairs.
 */
package com.syvonex.wisdomforparents.model.bean;

import java.util.ArrayList;

public class DeleteDynamic {

	public int code;
	public String status;
	public String msg;
	public ArrayList<AgreePerson> data;

	public class AgreePerson {
		// "userId": "string",
		// "name": "string"
		public String userId;
		public String name;
	}
}
