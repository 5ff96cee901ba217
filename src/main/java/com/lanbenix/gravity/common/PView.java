/*
 * An empty interface with no methods, so implementing it adds no behavior.
 */
package com.lanbenix.gravity.common;

public interface PView {
}
