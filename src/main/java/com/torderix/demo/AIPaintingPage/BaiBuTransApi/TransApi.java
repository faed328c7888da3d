/*
 * An empty class with no fields, methods or state of its own.
 */
package com.torderix.demo.AIPaintingPage.BaiBuTransApi;

public class TransApi {
}
