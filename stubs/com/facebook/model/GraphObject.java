// Stand-in for the Facebook SDK 3 GraphObject: the JSON of a Graph reply.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
