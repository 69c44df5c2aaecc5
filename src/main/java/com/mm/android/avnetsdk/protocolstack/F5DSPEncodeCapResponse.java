/*
 * Declares an empty class with no fields or methods.
 */
package com.mm.android.avnetsdk.protocolstack;

public class F5DSPEncodeCapResponse {

}
