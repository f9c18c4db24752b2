/*
 * Plain record of one store: name, alias, postal address, coordinates, and its chain and store
 * ids.
 */
package com.welrinia.networking.model;

public class StoreModel extends CommonModel {
    public String city;
    public String storeName;
    public String address;
    public String zipcode;
    public String state;
    public double lat;
    public double lon;
    public int chainID;
    public String storeID;
    public String storeAlias;
}
