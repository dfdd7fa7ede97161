package com.talnovo.pmdb.event;

import com.talnovo.pmdb.model.BaseItem;

/**
 * Holds one BaseItem reference; null is not rejected.
 */
public class PayloadHolder {

	public final BaseItem payload;
	
	
	public PayloadHolder(BaseItem payload) {
		this.payload = payload;
	}


}
