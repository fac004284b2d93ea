// Stand-in for the Facebook SDK 3 RequestBatch: runs stand-in Graph requests in order, later ones able to use earlier named results.
package com.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBatch {

    private final List<Request> requests = new ArrayList<Request>();

    public void add(Request request) {
        requests.add(request);
    }

    /**
     * Nothing is sent. The SDK sends the whole batch as one request.
     */
    public List<Response> executeAndWait() {
        List<Response> responses = new ArrayList<Response>(requests.size());
        Map<String, Response> named = new HashMap<String, Response>();
        for (Request request : requests) {
            Response response = request.execute(named);
            if (request.getBatchEntryName() != null) {
                named.put(request.getBatchEntryName(), response);
            }
            responses.add(response);
        }
        return responses;
    }

    @Override
    public String toString() {
        return "{RequestBatch: requests: " + requests.size() + "}";
    }
}
