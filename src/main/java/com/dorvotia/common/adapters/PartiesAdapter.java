/*
 * Declares PartiesAdapter, a class with no fields or methods.
 */
package com.dorvotia.common.adapters;

public class PartiesAdapter {

}
