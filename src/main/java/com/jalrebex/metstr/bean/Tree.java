/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.jalrebex.metstr.bean;

public class Tree {
}
