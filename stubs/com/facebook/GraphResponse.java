// Stand-in for the Facebook SDK's com.facebook.GraphResponse: handed to request callbacks.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
