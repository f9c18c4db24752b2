/*
 * Wraps a list of chains with a timestamp. The list starts empty rather than null.
 */
package com.welrinia.networking.model;

import java.util.ArrayList;

public class ChainsModel extends CommonModel {
	private static final long serialVersionUID = 1079716228456463308L;

	public long timeStamp;
	public ArrayList<ChainModel> chains = new ArrayList<ChainModel>();
}
