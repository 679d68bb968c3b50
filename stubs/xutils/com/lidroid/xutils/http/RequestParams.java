// Stand-in for xUtils 2's RequestParams (the library is not served): form fields of a POST body, or a
// JSON body (setBodyContent) sent in their place.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private String bodyContent;

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** A JSON body, sent instead of the fields. */
    public void setBodyContent(String json) {
        bodyContent = json;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    public String toFormBody() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : bodyParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }
}
