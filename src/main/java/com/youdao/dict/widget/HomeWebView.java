/*
 * Declares an empty class with no fields or methods.
 */
package com.youdao.dict.widget;

public class HomeWebView {}
