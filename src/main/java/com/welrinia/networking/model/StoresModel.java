/*
 * Wraps a list of stores that the constructor starts empty rather than null.
 */
package com.welrinia.networking.model;

import java.util.ArrayList;

public class StoresModel extends CommonModel {
    public ArrayList<StoreModel> stores;

    public StoresModel() {
        super();
        stores = new ArrayList<StoreModel>();
    }
}
