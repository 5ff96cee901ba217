/*
 * Declares an empty class that has no fields or methods.
 */
package com.lanbenix.gravity.model;

public class DJSDSetParams {
}
