// Stand-in for xUtils 2's HttpHandler (the library is not served): the handle of a request sent.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
