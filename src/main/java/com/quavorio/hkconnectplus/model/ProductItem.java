/*
 * Mutable holder pairing an integer image ID with a product name.
 */
package com.quavorio.hkconnectplus.model;

public class ProductItem
{
    public int mProductImageID;

    public String mProductName;

    public ProductItem()
    {
    }
}
