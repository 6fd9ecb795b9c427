/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.garbedor.expiredfoodcommon.model;

public class RequsetParam {
}
