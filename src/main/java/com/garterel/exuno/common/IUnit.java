/*
 * Declares only toString, which every class already inherits from Object, so implementers need not
 * override it.
 */
package com.garterel.exuno.common;

public interface IUnit {

  String toString();

}
